/*
 * Serves groups matching a keyword as a paged Flow and looks up one topic as a Flow, using helpers
 * inherited from BaseRepository. Each paging source captures the keyword and loads pages through
 * safeApiCall.
 */
package cn.selvolio.wushan.repository

import androidx.paging.PagingData
import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.component.refresh.BasePagingDataSource
import cn.selvolio.wushan.model.Group
import cn.selvolio.wushan.model.Topic
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.network.PageResponse
import kotlinx.coroutines.flow.Flow

class GroupRepository(apiService: ApiService) : BaseRepository(apiService) {

    /**
     * 获取PagingData流
     */
    fun getGroupPager(pageSize: Int = 20, keyword: String): Flow<PagingData<Group>> {
        // The source is passed as a lambda, so createPager can build a new one whenever it invokes
        // it, each with the same keyword.
        return createPager(pageSize) { getPagingSource(keyword) }
    }

    /**
     * 获取分组列表 Paging3
     */
    fun getPagingSource(keyword: String): BasePagingDataSource<Group> {
        return object : BasePagingDataSource<Group>() {
            override suspend fun loadData(
                page: Int,
                pageSize: Int
            ): NetworkResult<PageResponse<Group>> = safeApiCall {
                // page and pageSize come from the paging source's loadData arguments.
                apiService.groupPage(page, pageSize, keyword)
            }
        }
    }

    fun selectTopic(id: Long): Flow<NetworkResult<Topic>> {
        // safeApiCall's NetworkResult is passed to flowApiCall to be emitted as a Flow.
        return flowApiCall { safeApiCall { apiService.selectTopic(id) } }
    }

}
