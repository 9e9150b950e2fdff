/*
 * Gives the current user's home service records to a paging list and deletes one by its Long id,
 * using the same helpers inherited from BaseRepository.
 */
package cn.selvolio.wushan.repository

import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.component.refresh.BasePagingDataSource
import cn.selvolio.wushan.model.HomeService
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.network.PageResponse
import kotlinx.coroutines.flow.Flow

class MyHomeServiceRepository(
    apiService: ApiService
) : BaseRepository(apiService) {

    fun getPagingSource(): BasePagingDataSource<HomeService> {
        // A new anonymous source is built on each call, and page and pageSize go to the API as
        // given.
        return object : BasePagingDataSource<HomeService>() {
            override suspend fun loadData(
                page: Int,
                pageSize: Int
            ): NetworkResult<PageResponse<HomeService>> {
                // The page request is wrapped by safeApiCall so that loadData gets a NetworkResult
                // of PageResponse.
                return safeApiCall { apiService.myHomeServicePage(page, pageSize) }
            }
        }
    }

    /**
     * 删除我的家政服务信息
     * @param id 家政服务ID
     */
    fun deleteMyHomeService(id: Long): Flow<NetworkResult<String>> =
        flowApiCall { safeApiCall { apiService.deleteMyHomeService(id) } }
}
