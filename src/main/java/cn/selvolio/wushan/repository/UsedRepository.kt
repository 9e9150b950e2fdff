/*
 * Reads and writes Used records through the shared ApiService: saving one with multipart parts,
 * fetching one by id, and paging results filtered by a keyword. Single calls run inside
 * safeApiCall wrapped in flowApiCall, so callers collect a Flow of NetworkResult. Paged lists come
 * from an anonymous BasePagingDataSource that calls usedPage, handed to createPager as a factory.
 */
package cn.selvolio.wushan.repository

import androidx.paging.PagingData
import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.component.refresh.BasePagingDataSource
import cn.selvolio.wushan.model.Used
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.network.PageResponse
import kotlinx.coroutines.flow.Flow
import okhttp3.MultipartBody

class UsedRepository(
    apiService: ApiService
) : BaseRepository(apiService) {
    fun save(
        part: List<MultipartBody.Part>, content: String, category: Int
    ): Flow<NetworkResult<Used>> = flowApiCall {
        safeApiCall {
            apiService.saveUsed(
                part,
                content,
                category
            )
        }
    }

    fun selectUsed(id: Long): Flow<NetworkResult<Used>> = flowApiCall {
        safeApiCall { apiService.selectUsed(id) }
    }

    /**
     * Each call builds a new source that captures keyword, and loadData passes the page and
     * pageSize it receives to usedPage unchanged.
     */
    fun getPagingSource(keyword: String): BasePagingDataSource<Used> =
        object : BasePagingDataSource<Used>() {
            override suspend fun loadData(
                page: Int,
                pageSize: Int
            ): NetworkResult<PageResponse<Used>> {
                return safeApiCall { apiService.usedPage(page, pageSize, keyword) }
            }
        }

    /**
     * A factory lambda rather than one source instance is passed, so createPager can build a
     * source whenever it needs one. Callers that omit pageSize get 20.
     */
    fun getPager(pageSize: Int = 20, keyword: String): Flow<PagingData<Used>> =
        createPager(pageSize) { getPagingSource(keyword) }
}
