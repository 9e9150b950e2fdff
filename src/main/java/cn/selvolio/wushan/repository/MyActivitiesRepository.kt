/*
 * Wraps myActivitiesPage and deleteMyActivities from ApiService. getPagingSource hands back a data
 * source that loads one page per request. The delete is wrapped in safeApiCall and flowApiCall.
 */
package cn.selvolio.wushan.repository

import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.component.refresh.BasePagingDataSource
import cn.selvolio.wushan.model.Activities
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.network.PageResponse
import kotlinx.coroutines.flow.Flow

class MyActivitiesRepository(apiService: ApiService) : BaseRepository(apiService) {

    /**
     * Each call builds a new source object without createPager, so the caller must wrap it in a
     * pager itself.
     */
    fun getPagingSource(): BasePagingDataSource<Activities> {
        return object : BasePagingDataSource<Activities>() {
            override suspend fun loadData(page: Int, pageSize: Int): NetworkResult<PageResponse<Activities>> {
                return safeApiCall {
                    apiService.myActivitiesPage(page = page, limit = pageSize)
                }
            }
        }
    }

    fun deleteMyActivities(id: Long): Flow<NetworkResult<String>> = flowApiCall {
        safeApiCall { apiService.deleteMyActivities(id) }
    }
}
