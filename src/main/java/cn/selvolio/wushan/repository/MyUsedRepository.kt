/*
 * Supplies the current user's own Used listings: one method builds a paging source backed by
 * ApiService.myUsedPage, and the other deletes a listing by id and hands back the outcome as a
 * Flow.
 */
package cn.selvolio.wushan.repository

import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.component.refresh.BasePagingDataSource
import cn.selvolio.wushan.model.Used
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.network.PageResponse
import kotlinx.coroutines.flow.Flow

/**
 * 我的发布仓库类，处理用户自己发布的 Used 数据
 */
class MyUsedRepository(apiService: ApiService) : BaseRepository(apiService) {

    /**
     * 获取分页数据源
     */
    fun getPagingSource(): BasePagingDataSource<Used> {
        // Each call builds a new anonymous source, and its loadData passes the requested page and
        // pageSize straight to the API.
        return object : BasePagingDataSource<Used>() {
            override suspend fun loadData(page: Int, pageSize: Int): NetworkResult<PageResponse<Used>> {
                return safeApiCall { apiService.myUsedPage(page, pageSize) }
            }
        }
    }

    /**
     * 删除我发布的 Used 条目
     * @param id 条目ID
     */
    fun deleteMyUsed(id: Long): Flow<NetworkResult<String>> = flowApiCall {
        safeApiCall { apiService.deleteMyUsed(id) }
    }
}
