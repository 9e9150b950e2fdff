/*
 * Exposes home-service data to the UI through two channels: a keyword-driven paging flow and one
 * Compose state holding the latest network result. Text passed to updateKeyword lands in a
 * StateFlow. Each new value makes flatMapLatest drop the old Pager and build one whose paging
 * source comes from the repository for that keyword. The save, select and generateImage calls each
 * launch a coroutine in viewModelScope that copies every emission of a repository flow into the
 * same state, so whichever request emits last decides what the UI sees.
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
import cn.selvolio.wushan.repository.HomeServiceRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch

import okhttp3.MultipartBody

class HomeServiceViewModel : ViewModel() {
    private val apiService = NetworkModule.createService(ApiService::class.java)
    private val homeServiceRepository = HomeServiceRepository(apiService)

    /**
     * Starts as Loading, so the UI sees a loading result even before any request has been made.
     */
    private val _homeServiceState = mutableStateOf<NetworkResult<HomeService>>(NetworkResult.Loading)
    val homeServiceState: State<NetworkResult<HomeService>> = _homeServiceState

    /**
     * Starts empty, so the first pager is built for an empty keyword.
     */
    private val _keyword = MutableStateFlow("")

    // 关键字变化时重新建立分页
    @OptIn(ExperimentalCoroutinesApi::class)
    val homeServicePager: Flow<PagingData<HomeService>> = _keyword.flatMapLatest { keyword -> Pager(
        config = PagingConfig(
            pageSize = 20,           // 每页显示数量
            prefetchDistance = 5,     // 预加载距离
            enablePlaceholders = false,
            initialLoadSize = 40     // 初始加载数量
        ),
        pagingSourceFactory = { homeServiceRepository.getPagingSource(keyword) }
    ).flow }.cachedIn(viewModelScope)

    fun save(
        part: List<MultipartBody.Part>,
        content: String,
        category: Int
    ) {
        viewModelScope.launch {
            homeServiceRepository.save(part, content, category).collect{
                _homeServiceState.value = it
            }
        }
    }

    fun select(id: Long) {
        viewModelScope.launch {
            homeServiceRepository.selectHomeService(id).collect{
                _homeServiceState.value = it
            }
        }
    }

    /**
     * An unchanged keyword is ignored, which leaves the current pager and its cached pages in
     * place.
     */
    fun updateKeyword(newKeyword: String) {
        if (_keyword.value != newKeyword) {
            _keyword.value = newKeyword
        }
    }

    fun generateImage(content: String){
        viewModelScope.launch {
            homeServiceRepository.generateImage(content).collect {
                _homeServiceState.value = it
            }
        }
    }
}
