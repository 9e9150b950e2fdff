/*
 * Serves a paged list of Agriculture items and deletes them by String id. A Paging 3 Pager pulls
 * pages from a source the repository creates, and deleteMyAgriculture collects the repository's
 * delete flow into a Compose state the UI reads. Both paths share one repository, built at
 * construction over the API service.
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
import cn.selvolio.wushan.model.Agriculture
import cn.selvolio.wushan.network.NetworkModule
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.repository.MyAgricultureRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class MyAgricultureViewModel : ViewModel() {
    private val apiService = NetworkModule.createService(ApiService::class.java)
    private val myAgricultureRepository = MyAgricultureRepository(apiService)

    // State of the delete operation.
    private val _myAgricultureState = mutableStateOf<NetworkResult<String>>(NetworkResult.Loading)
    /**
     * Starts as Loading, so it reads Loading even before any delete has been requested.
     */
    val myAgricultureState: State<NetworkResult<String>> = _myAgricultureState

    // The Pager flow, cached in viewModelScope.
    val myAgriculturePager: Flow<PagingData<Agriculture>> = Pager(
        config = PagingConfig(
            pageSize = 20,
            prefetchDistance = 5,
            enablePlaceholders = false,
            initialLoadSize = 40
        ),
        pagingSourceFactory = { myAgricultureRepository.getPagingSource() }).flow.cachedIn(viewModelScope)

    /**
     * Each emission of the delete flow replaces the state, so observers see only the latest value.
     * Overlapping calls write to this same state, and whichever emits last wins.
     */
    fun deleteMyAgriculture(id: String) {
        viewModelScope.launch {
            myAgricultureRepository.deleteMyAgriculture(id).collect {
                _myAgricultureState.value = it
            }
        }
    }
}
