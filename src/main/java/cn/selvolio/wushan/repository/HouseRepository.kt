/*
 * Wraps the API service's house calls: single calls come back as a Flow of NetworkResult via
 * safeApiCall inside flowApiCall, and keyword-filtered page queries come back either as a paged
 * Flow or as a bare data source.
 */
package cn.selvolio.wushan.repository

import androidx.paging.PagingData
import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.component.refresh.BasePagingDataSource
import cn.selvolio.wushan.model.House
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.network.PageResponse
import kotlinx.coroutines.flow.Flow
import okhttp3.MultipartBody

class HouseRepository(apiService: ApiService) : BaseRepository(apiService) {

    fun save(part: List<MultipartBody.Part>, content: String): Flow<NetworkResult<House>> = flowApiCall {
        safeApiCall { apiService.saveHouse(part, content) }
    }

    fun selectHouse(id: Long): Flow<NetworkResult<House>> = flowApiCall {
        safeApiCall { apiService.selectHouse(id) }
    }

    /**
     * The page size comes before the required keyword, so a caller keeping the default of 20 must
     * pass keyword by name.
     */
    fun getHousePager(pageSize: Int = 20, keyword: String): Flow<PagingData<House>> = createPager(pageSize) {
        object : BasePagingDataSource<House>() {
            override suspend fun loadData(page: Int, pageSize: Int): NetworkResult<PageResponse<House>> =
                safeApiCall { apiService.housePage(page, pageSize, keyword) }
        }
    }

    /**
     * Runs the same query as getHousePager without a pager, so the page size comes from whoever
     * calls loadData; each call builds a new source with the keyword fixed.
     */
    fun getPagingSource(keyword: String): BasePagingDataSource<House> {
        return object : BasePagingDataSource<House>() {
            override suspend fun loadData(page: Int, pageSize: Int): NetworkResult<PageResponse<House>> =
                safeApiCall { apiService.housePage(page, pageSize, keyword) }
        }
    }
}
