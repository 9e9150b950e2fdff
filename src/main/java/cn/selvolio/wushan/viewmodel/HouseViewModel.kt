/*
 * Keeps the state for house screens: a paged house list that follows a search keyword, and one
 * Compose state that both save and select write. updateKeyword puts the text into a StateFlow.
 * flatMapLatest then drops the previous Pager and builds a new one for that keyword. cachedIn
 * keeps the paged data in viewModelScope so new collectors share it. save and select each launch a
 * coroutine that copies every result into houseState, so whichever emits last sets the value
 * shown.
 */
package cn.selvolio.wushan.viewmodel

import android.util.Log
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
import cn.selvolio.wushan.repository.HouseRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch
import okhttp3.MultipartBody

class HouseViewModel : ViewModel() {
    private val apiService = NetworkModule.createService(ApiService::class.java)
    private val houseRepository = HouseRepository(apiService)

    /**
     * Starts as Loading before any call. Save and select overwrite it in turn, so it never tells
     * which call produced the current value.
     */
    private val _houseState = mutableStateOf<NetworkResult<House>>(NetworkResult.Loading)
    val houseState: State<NetworkResult<House>> = _houseState


    /**
     * Starts empty, so the first pager asks for the keyword "". A StateFlow ignores a value equal
     * to its current one, so setting the same keyword again does not rebuild the pager.
     */
    private val _keyword = MutableStateFlow("")
    // 关键字变化时重新建立分页
    @OptIn(ExperimentalCoroutinesApi::class)
    val housePager: Flow<PagingData<House>> = _keyword.flatMapLatest { keyword -> Pager(
        PagingConfig(
            pageSize = 20,
            prefetchDistance = 5,
            enablePlaceholders = false,
            initialLoadSize = 40
        )
    ) {
        //setInitialLoadSize是首次加载时要显示的数据，setPageSize要后面加载的
        //首次加载的要是PageSize的整数倍
        Log.d("houseviewmodel",keyword)
        // Paging calls this factory each time it needs a new source, such as on refresh. Each new
        // source uses the keyword captured for this Pager.
        houseRepository.getPagingSource(keyword)
    }.flow }
        .cachedIn(viewModelScope)

    fun updateKeyword(newKeyword: String) {
        _keyword.value = newKeyword

    }

    /**
     * Each emission from the repository flow replaces houseState until that flow completes.
     */
    fun save(part: List<MultipartBody.Part>, content: String) {
        viewModelScope.launch {
            houseRepository.save(part, content).collect { result ->
                _houseState.value = result
            }
        }
    }


    fun select(id: Long) {
        viewModelScope.launch {
            houseRepository.selectHouse(id).collect { result ->
                _houseState.value = result
            }
        }
    }
}
