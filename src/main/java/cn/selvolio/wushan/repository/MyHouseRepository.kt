/*
 * Gives paged lists the current user's house listings and deletes a listing by id, both through
 * the inherited apiService.
 */
package cn.selvolio.wushan.repository

import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.component.refresh.BasePagingDataSource
import cn.selvolio.wushan.model.House
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.network.PageResponse
import kotlinx.coroutines.flow.Flow

class MyHouseRepository(apiService: ApiService) : BaseRepository(apiService) {

    fun getPagingSource(): BasePagingDataSource<House> {
        return object : BasePagingDataSource<House>() {
            override suspend fun loadData(page: Int, pageSize: Int): NetworkResult<PageResponse<House>> {
                // The page and pageSize values go to myHousePage unchanged, and safeApiCall turns
                // the reply into a NetworkResult for the paging source.
                return safeApiCall { apiService.myHousePage(page, pageSize) }
            }
        }
    }

    /** 删除我的房源 */
    fun deleteMyHouse(id: String): Flow<NetworkResult<String>> {
        // Wrapping safeApiCall in flowApiCall lets callers collect the delete outcome as a Flow.
        return flowApiCall { safeApiCall { apiService.deleteMyHouse(id) } }
    }
}
