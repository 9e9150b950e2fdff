/*
 * Lists House records page by page and deletes them by String id. cachedIn keeps loaded pages in
 * viewModelScope, so collectors that resubscribe, for example after a configuration change, reuse
 * them instead of reloading. The cache is dropped when the ViewModel is cleared. The delete result
 * is kept apart, in its own Compose state.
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
import cn.selvolio.wushan.model.House
import cn.selvolio.wushan.network.NetworkModule
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.repository.MyHouseRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class MyHouseViewModel : ViewModel() {
    private val apiService = NetworkModule.createService(ApiService::class.java)
    private val myHouseRepository = MyHouseRepository(apiService)

    // State of the delete operation.
    private val _myHouseState = mutableStateOf<NetworkResult<String>>(NetworkResult.Loading)
    val myHouseState: State<NetworkResult<String>> = _myHouseState

    // The Pager flow, cached in viewModelScope.
    val myHousePager: Flow<PagingData<House>> = Pager(
        config = PagingConfig(
            pageSize = 20,
            prefetchDistance = 5,
            enablePlaceholders = false,
            initialLoadSize = 40
        ),
        pagingSourceFactory = { myHouseRepository.getPagingSource() }).flow.cachedIn(viewModelScope)

    fun deleteMyHouse(id: String) {
        // The coroutine lives in viewModelScope, so a delete still collecting when the ViewModel
        // is cleared is cancelled and writes nothing more to the state.
        viewModelScope.launch {
            myHouseRepository.deleteMyHouse(id).collect {
                _myHouseState.value = it
            }
        }
    }
}
