/*
 * Exposes a paged flow of Used items and a delete action whose progress lands in a Compose state.
 * Both go through one MyUsedRepository built on an ApiService from NetworkModule. The UI collects
 * myUsedPager for the list and observes myUsedState after calling deleteMyUsed.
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
import cn.selvolio.wushan.model.Used
import cn.selvolio.wushan.network.NetworkModule
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.repository.MyUsedRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class MyUsedViewModel : ViewModel() {
    private val apiService = NetworkModule.createService(ApiService::class.java)
    private val myUsedRepository = MyUsedRepository(apiService)
    
    /**
     * Reads Loading until the first deleteMyUsed emission, so a UI watching it before any delete
     * sees Loading.
     */
    private val _myUsedState = mutableStateOf<NetworkResult<String>>(NetworkResult.Loading)
    val myUsedState: State<NetworkResult<String>> = _myUsedState
    
    /**
     * The first load asks for 40 items (two pages) and later loads ask for 20 each, starting once
     * the list is within 5 items of a loaded end. The factory builds a fresh PagingSource on every
     * refresh.
     */
    val myUsedPager: Flow<PagingData<Used>> = Pager(
        config = PagingConfig(
            pageSize = 20,
            enablePlaceholders = false,
            prefetchDistance = 5,
            initialLoadSize = 40
        ),
        pagingSourceFactory = { 
            myUsedRepository.getPagingSource()
        }
    ).flow.cachedIn(viewModelScope)
    
    /**
     * Each call launches its own collection, so overlapping deletes write the same state and
     * whichever emits last wins.
     */
    fun deleteMyUsed(id: Long) {
        viewModelScope.launch {
            myUsedRepository.deleteMyUsed(id).collect { state ->
                _myUsedState.value = state
            }
        }
    }
}
