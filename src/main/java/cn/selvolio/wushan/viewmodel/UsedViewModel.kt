/*
 * Exposes a paged list of second-hand items filtered by a search keyword, and one Compose state
 * with the latest result of posting or loading a single item. Keyword changes flow through a
 * StateFlow into a rebuilt pager. save and select collect repository flows into the shared state.
 */
package cn.selvolio.wushan.viewmodel

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn

import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.model.Used
import cn.selvolio.wushan.network.NetworkModule
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.repository.UsedRepository

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch

import okhttp3.MultipartBody

class UsedViewModel : ViewModel() {
    private val apiService = NetworkModule.createService(ApiService::class.java)
    private val usedRepository = UsedRepository(apiService)

    /**
     * A StateFlow skips a value equal to its current one, so setting the same keyword again does
     * not rebuild the pager.
     */
    private val _keyword = MutableStateFlow("")

    private val _usedState = mutableStateOf<NetworkResult<Used>>(NetworkResult.Loading)
    val usedState: State<NetworkResult<Used>> = _usedState

    // 关键字变化时重新建立分页
    @OptIn(ExperimentalCoroutinesApi::class)
    val usedPager = _keyword.flatMapLatest { keyword -> Pager(
        config = PagingConfig(
            pageSize = 20,
            prefetchDistance = 5,
            enablePlaceholders = false,
            initialLoadSize = 40
        ),
        pagingSourceFactory = { usedRepository.getPagingSource(keyword) }
    ).flow }.cachedIn(viewModelScope)

    /**
     * For each new keyword, flatMapLatest cancels the previous Pager's flow and starts a fresh
     * one. Because cachedIn comes after that switch, collectors share one cached stream of the
     * current search in viewModelScope.
     */
    fun updateKeyword(newKeyword: String) {
        _keyword.value = newKeyword
    }


    // 发布二手
    fun save(
        part: List<MultipartBody.Part>,
        content: String,
        category: Int
    ) {
        // Every emission goes to usedState. Overlapping save and select calls both keep running,
        // and the last emission wins.
        viewModelScope.launch {
            usedRepository.save(part, content, category).collect() { result ->
                _usedState.value = result
            }
        }
    }

    // 查询单个二手
    fun select(
        id: Long
    ) {
        viewModelScope.launch {
            usedRepository.selectUsed(id).collect() { result ->
                _usedState.value = result
            }
        }
    }
}
