/*
 * Pages through Topic items and deletes them by Long id, reporting the outcome through a Compose
 * state that starts at Loading. The Pager and the delete path share one repository over one API
 * service, both created when the ViewModel is built.
 */
package cn.selvolio.wushan.viewmodel

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.model.Topic
import cn.selvolio.wushan.network.NetworkModule
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.repository.MyTopicRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class MyTopicViewModel : ViewModel() {
    private val apiService = NetworkModule.createService(ApiService::class.java)
    private val myTopicRepository = MyTopicRepository(apiService)

    // State for topic deletion operation
    private val _topicState = mutableStateOf<NetworkResult<String>>(NetworkResult.Loading)
    /**
     * Read-only view of _topicState. Only deleteMyTopic writes it, once for each value the
     * repository's delete flow emits.
     */
    val topicState: State<NetworkResult<String>> = _topicState

    // The Pager flow for topic list, cached in viewModelScope.
    val topicPager: Flow<PagingData<Topic>> = Pager(
        config = PagingConfig(
            pageSize = 20,
            prefetchDistance = 5,
            enablePlaceholders = false,
            initialLoadSize = 40
        ),
        pagingSourceFactory = { myTopicRepository.getPagingSource() }
    ).flow.cachedIn(viewModelScope)

    fun deleteMyTopic(id: Long) {
        viewModelScope.launch {
            myTopicRepository.deleteMyTopic(id).collect {
                // viewModelScope runs on the main dispatcher, so this Compose state write happens
                // on the UI thread.
                _topicState.value = it
            }
        }
    }
}
