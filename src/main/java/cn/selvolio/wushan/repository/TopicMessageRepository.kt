/*
 * Serves topic messages as a paging source, and offers Flow-based calls for updateReading on a
 * topic and message and for getCount, each passing its apiService request through safeApiCall.
 */
package cn.selvolio.wushan.repository

import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.component.refresh.BasePagingDataSource
import cn.selvolio.wushan.model.TopicMessage
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.network.PageResponse
import kotlinx.coroutines.flow.Flow

class TopicMessageRepository(apiService: ApiService) : BaseRepository(apiService) {

    /**
     * Each call builds a new anonymous source; loadData forwards page and pageSize unchanged to
     * myTopicMessagePage and returns the NetworkResult directly rather than through a Flow.
     */
    fun getPagingSource(): BasePagingDataSource<TopicMessage> = object : BasePagingDataSource<TopicMessage>() {
        override suspend fun loadData(page: Int, pageSize: Int): NetworkResult<PageResponse<TopicMessage>> {
            return safeApiCall { apiService.myTopicMessagePage(page, pageSize) }
        }
    }

    fun updateReading(topicId: Long, msgId: Long): Flow<NetworkResult<String>> = flowApiCall {
        safeApiCall { apiService.updateReading(topicId, msgId) }
    }

    fun getCount(): Flow<NetworkResult<Long>> = flowApiCall {
        safeApiCall { apiService.getCount() }
    }
}
