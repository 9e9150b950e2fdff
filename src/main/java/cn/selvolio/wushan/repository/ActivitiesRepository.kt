/*
 * Exposes activity operations on ApiService as flows: save and lookup wrap one request in
 * safeApiCall and then flowApiCall, while paged listing builds BasePagingDataSource instances
 * whose loadData asks activitiesPage for a page filtered by keyword.
 */
package cn.selvolio.wushan.repository

import androidx.paging.PagingData
import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.component.refresh.BasePagingDataSource
import cn.selvolio.wushan.model.Activities
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.network.PageResponse
import kotlinx.coroutines.flow.Flow
import okhttp3.MultipartBody

class ActivitiesRepository(apiService: ApiService): BaseRepository(apiService) {
    /**
     * The multipart parts go unchanged into the same request as the title and content.
     */
    fun save(title: String, content: String, part: List<MultipartBody.Part>): Flow<NetworkResult<Activities>> {
        return flowApiCall {
            safeApiCall {
                apiService.saveActivities(title, content, part)
            }
        }
    }

    fun selectActivities(id: Long): Flow<NetworkResult<Activities>> {
        return flowApiCall {
            safeApiCall {
                apiService.selectActivities(id)
            }
        }
    }

    // 使用Paging3的分页加载方式
    fun getActivitiesPager(pageSize: Int = 20, keyword: String): Flow<PagingData<Activities>> {
        // Each call of this factory lambda builds a fresh data source that captures keyword;
        // pageSize defaults to 20.
        return createPager(pageSize) {
            object : BasePagingDataSource<Activities>() {
                override suspend fun loadData(page: Int, pageSize: Int): NetworkResult<PageResponse<Activities>> {
                    return safeApiCall {
                        apiService.activitiesPage(page, pageSize, keyword)
                    }
                }
            }
        }
    }
    
    // 提供非流式分页加载方法
    fun getPagingSource(keyword: String): BasePagingDataSource<Activities> {
        // Returns a bare data source rather than a Pager, so the caller decides the page size
        // handed to loadData.
        return object : BasePagingDataSource<Activities>() {
            override suspend fun loadData(page: Int, pageSize: Int): NetworkResult<PageResponse<Activities>> {
                return safeApiCall {
                    apiService.activitiesPage(page, pageSize, keyword)
                }
            }
        }
    }
}
