/*
 * Exposes the agriculture endpoints of ApiService. The save and detail methods each send their
 * request through safeApiCall, which turns the reply or a thrown exception into a NetworkResult.
 * flowApiCall then wraps that result in a Flow that emits Loading first. Paging uses a
 * BasePagingDataSource whose loadData fetches one page per call.
 */
package cn.selvolio.wushan.repository

import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.component.refresh.BasePagingDataSource
import cn.selvolio.wushan.model.Agriculture
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.network.PageResponse
import kotlinx.coroutines.flow.Flow
import okhttp3.MultipartBody

class AgricultureRepository(apiService: ApiService) : BaseRepository(apiService) {

    /**
     * 保存农产品
     *
     * @param part 多个文件
     * @param content 内容
     * @return Agriculture
     */
    fun save(
        part: List<MultipartBody.Part>,
        content: String
    ): Flow<NetworkResult<Agriculture>> = flowApiCall {
        // Nothing is sent until the returned Flow is collected, and each new collection sends the
        // request again.
        safeApiCall {
            apiService.saveAgriculture(part, content)
        }
    }

    /**
     * 获取详情
     *
     * @param id id
     * @return Agriculture
     */
    fun selectAgriculture(
        id: Long
    ): Flow<NetworkResult<Agriculture>> = flowApiCall {
        safeApiCall {
            apiService.selectAgriculture(id)
        }
    }

    /**
     * 获取分页
     *
     * @param keyword 关键字
     * @return BasePagingDataSource<Agriculture>
     */
    fun getPagingSource(keyword: String): BasePagingDataSource<Agriculture> =
        object : BasePagingDataSource<Agriculture>() {
            // The keyword is fixed when the source is built, so a different search needs a new
            // source from getPagingSource.
            override suspend fun loadData(page: Int, pageSize: Int): NetworkResult<PageResponse<Agriculture>> =
                safeApiCall {
                    apiService.agriculturePage(page, pageSize, keyword)
                }
        }
}
