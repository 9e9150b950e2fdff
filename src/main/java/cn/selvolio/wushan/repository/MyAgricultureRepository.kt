/*
 * Gives the current user's agriculture records to a paging list and deletes one by id, running
 * both API calls through the safeApiCall and flowApiCall helpers inherited from BaseRepository.
 */
package cn.selvolio.wushan.repository

import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.component.refresh.BasePagingDataSource
import cn.selvolio.wushan.model.Agriculture
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.network.PageResponse
import kotlinx.coroutines.flow.Flow

class MyAgricultureRepository(
    apiService: ApiService
) : BaseRepository(apiService) {

    fun getPagingSource(): BasePagingDataSource<Agriculture> {
        // Each call returns a new anonymous source, and page and pageSize are passed to the API
        // unchanged.
        return object : BasePagingDataSource<Agriculture>() {
            override suspend fun loadData(
                page: Int,
                pageSize: Int
            ): NetworkResult<PageResponse<Agriculture>> {
                // safeApiCall turns the raw API call into the NetworkResult that loadData must
                // return.
                return safeApiCall { apiService.myAgriculturePage(page, pageSize) }
            }
        }
    }

    /**
     * 删除我的农事信息
     * @param id 农事ID
     */
    fun deleteMyAgriculture(id: String): Flow<NetworkResult<String>> =
        flowApiCall { safeApiCall { apiService.deleteMyAgriculture(id) } }
}
