/*
 * Fronts the home-service endpoints of ApiService: saving, fetching by id, keyword-based paging
 * and text-to-image generation. Single calls wrap the API call in safeApiCall inside flowApiCall,
 * while paged lists come from a BasePagingDataSource whose loadData forwards each page request
 * along with a fixed keyword.
 */
package cn.selvolio.wushan.repository

import androidx.paging.PagingData
import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.component.refresh.BasePagingDataSource
import cn.selvolio.wushan.model.HomeService
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.network.PageResponse
import kotlinx.coroutines.flow.Flow
import okhttp3.MultipartBody

class HomeServiceRepository(
    apiService: ApiService
) : BaseRepository(apiService) {

    fun save(part: List<MultipartBody.Part>, content: String, category: Int) = flowApiCall {
        safeApiCall {
            apiService.saveHomeService(part, content, category)
        }
    }

    fun selectHomeService(id: Long) = flowApiCall {
        safeApiCall {
            apiService.selectHomeService(id)
        }
    }

    /**
     * The keyword is captured once, so a new search needs a new pager; pageSize defaults to 20 and
     * goes to createPager.
     */
    fun getPager(
        pageSize: Int = 20,
        keyword: String,
    ): Flow<PagingData<HomeService>> = createPager(pageSize) {
        object : BasePagingDataSource<HomeService>() {
            override suspend fun loadData(
                page: Int,
                pageSize: Int,
            ): NetworkResult<PageResponse<HomeService>> {
                return safeApiCall {
                    apiService.homeServicePage(page, pageSize, keyword)
                }
            }
        }
    }

    /**
     * Builds the same source as getPager but returns it without a pager, for callers that build
     * their own.
     */
    fun getPagingSource(keyword: String): BasePagingDataSource<HomeService> {
        return object : BasePagingDataSource<HomeService>() {
            override suspend fun loadData(
                page: Int,
                pageSize: Int,
            ): NetworkResult<PageResponse<HomeService>> {
                return safeApiCall {
                    apiService.homeServicePage(page, pageSize, keyword)
                }
            }
        }
    }

    fun generateImage(content: String) = flowApiCall {
        safeApiCall {
            apiService.generateText2Image(content)
        }
    }
}
