/*
 * Supplies a paged hotline list filtered by keyword. The keyword lives in a StateFlow. Each new
 * value makes flatMapLatest cancel the previous pager flow and switch to the repository's pager
 * for that query, cached in viewModelScope.
 */
package cn.selvolio.wushan.viewmodel

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn

import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.model.Hotline
import cn.selvolio.wushan.network.NetworkModule
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.repository.HotlineRepository

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest

class HotlineViewModel : ViewModel(){

    private val apiService = NetworkModule.createService(ApiService::class.java)
    private val hotlineRepository = HotlineRepository(apiService)

    private val _hotlineState = mutableStateOf<NetworkResult<Hotline>>(NetworkResult.Loading)
    val hotlineState: State<NetworkResult<Hotline>> = _hotlineState
    /**
     * Starts empty, so the list first loads with an empty query.
     */
    private val _keyword = MutableStateFlow("")

    // Rebuilds the pager whenever the keyword changes
    @OptIn(ExperimentalCoroutinesApi::class)
    val hotlinePager: Flow<PagingData<Hotline>> = _keyword.flatMapLatest { query ->
        hotlineRepository.getPager(keyword = query).cachedIn(viewModelScope)
    }
    /**
     * A StateFlow skips a value equal to the one it already holds, so setting the same keyword
     * emits nothing and the pager is rebuilt only on a real change.
     */
    fun updateKeyword(newKeyword: String) {
        _keyword.value = newKeyword
    }

}
