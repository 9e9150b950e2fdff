/*
 * Exposes HomeService entries as a cached stream of pages, plus a delete action whose progress
 * lands in Compose state. The first load asks for 40 items and later loads ask for 20 each. The
 * next page is fetched once the UI scrolls within 5 items of the loaded end. With placeholders
 * off, the list size counts loaded items only.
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
import cn.selvolio.wushan.model.HomeService
import cn.selvolio.wushan.network.NetworkModule
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.repository.MyHomeServiceRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class MyHomeServiceViewModel : ViewModel() {
    private val apiService = NetworkModule.createService(ApiService::class.java)
    /**
     * The Pager's factory calls getPagingSource on this repository for every new generation, so
     * each refresh or invalidation gets a fresh source.
     */
    private val myHomeServiceRepository = MyHomeServiceRepository(apiService)

    // State of the delete operation.
    private val _myHomeServiceState = mutableStateOf<NetworkResult<String>>(NetworkResult.Loading)
    val myHomeServiceState: State<NetworkResult<String>> = _myHomeServiceState

    // The Pager flow, cached in viewModelScope.
    val myHomeServicePager: Flow<PagingData<HomeService>> = Pager(
        config = PagingConfig(
            pageSize = 20,
            prefetchDistance = 5,
            enablePlaceholders = false,
            initialLoadSize = 40
        ),
        pagingSourceFactory = { myHomeServiceRepository.getPagingSource() }).flow.cachedIn(viewModelScope)

    fun deleteMyHomeService(id: Long) {
        viewModelScope.launch {
            myHomeServiceRepository.deleteMyHomeService(id).collect {
                _myHomeServiceState.value = it
            }
        }
    }
}
