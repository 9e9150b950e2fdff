/*
 * Pages TopicMessage items and runs two one-off requests: a reading update for a topic and
 * message, and a Long count. Each request's flow is mirrored into its own Compose state, and all
 * three go through one TopicMessageRepository built on an ApiService from NetworkModule.
 */
package cn.selvolio.wushan.viewmodel

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.Pager
import androidx.paging.cachedIn
import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.model.TopicMessage
import cn.selvolio.wushan.network.NetworkModule
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.repository.TopicMessageRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class TopicMessageViewModel : ViewModel() {
    private val apiService = NetworkModule.createService(ApiService::class.java)
    private val topicMessageRepository = TopicMessageRepository(apiService)
    
    private val _topicMessageState = mutableStateOf<NetworkResult<String>>(NetworkResult.Loading)
    val topicMessageState: State<NetworkResult<String>> = _topicMessageState
    
    private val _countState = mutableStateOf<NetworkResult<Long>>(NetworkResult.Loading)
    val countState: State<NetworkResult<Long>> = _countState
    
    /**
     * The first load asks for 40 items, later loads ask for 20, and a load starts within 5 items
     * of a loaded end. cachedIn shares the loaded pages across collectors for as long as the
     * ViewModel lives.
     */
    val topicMessagePager: Flow<PagingData<TopicMessage>> = Pager(
        config = PagingConfig(
            pageSize = 20,
            enablePlaceholders = false,
            prefetchDistance = 5,
            initialLoadSize = 40
        ),
        pagingSourceFactory = { 
            topicMessageRepository.getPagingSource()
        }
    ).flow.cachedIn(viewModelScope)
    
    /**
     * Only topicMessageState receives these emissions, and it stays Loading until the first one
     * arrives.
     */
    fun updateReading(topicId: Long, msgId: Long) {
        viewModelScope.launch {
            topicMessageRepository.updateReading(topicId, msgId).collect { state ->
                _topicMessageState.value = state
            }
        }
    }
    
    /**
     * The result goes to countState alone, so reading updates never overwrite the count. Calling
     * again launches a new request.
     */
    fun getCount() {
        viewModelScope.launch {
            topicMessageRepository.getCount().collect { state ->
                _countState.value = state
            }
        }
    }
}
