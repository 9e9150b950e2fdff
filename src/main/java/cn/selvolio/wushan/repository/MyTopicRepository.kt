/*
 * Gives paged lists the current user's topics and deletes a topic by its Long id, using the
 * inherited apiService.
 */
package cn.selvolio.wushan.repository

import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.component.refresh.BasePagingDataSource
import cn.selvolio.wushan.model.Topic
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.network.PageResponse
import kotlinx.coroutines.flow.Flow

class MyTopicRepository(apiService: ApiService) : BaseRepository(apiService) {

    fun getPagingSource(pageSize: Int = 20): BasePagingDataSource<Topic> {
        return object : BasePagingDataSource<Topic>() {
            override suspend fun loadData(page: Int, pageSize: Int): NetworkResult<PageResponse<Topic>> {
                // Each page load passes the page and size that loadData receives to myTopicPage,
                // and safeApiCall wraps the reply as a NetworkResult.
                return safeApiCall { apiService.myTopicPage(page, pageSize) }
            }
        }
    }

    /** 删除我的话题 */
    fun deleteMyTopic(id: Long): Flow<NetworkResult<String>> {
        // The deletion result comes back as a Flow built by flowApiCall around safeApiCall, not as
        // a suspend return value.
        return flowApiCall { safeApiCall { apiService.deleteMyTopic(id) } }
    }
}
