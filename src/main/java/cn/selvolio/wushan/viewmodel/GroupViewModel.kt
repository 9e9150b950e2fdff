/*
 * Provides a paged, keyword-searchable list of groups for Compose. updateKeyword pushes a string
 * into a StateFlow, and groupPager builds a fresh Pager over the repository's paging source for
 * each distinct keyword it observes.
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
import cn.selvolio.wushan.model.Group
import cn.selvolio.wushan.network.NetworkModule
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.repository.GroupRepository

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest

class GroupViewModel : ViewModel() {
    private val apiService = NetworkModule.createService(ApiService::class.java)
    private val groupRepository = GroupRepository(apiService)

    private val _groupState = mutableStateOf<NetworkResult<Group>>(NetworkResult.Loading)
    val groupState: State<NetworkResult<Group>> = _groupState

    // 关键词流
    private val _keyword = MutableStateFlow("")

    // 分页数据流，关键词变化时重新建立分页
    @OptIn(ExperimentalCoroutinesApi::class)
    val groupPager: Flow<PagingData<Group>> = _keyword.flatMapLatest { keyword -> Pager(
        config = PagingConfig(
            pageSize = 20, // 每页加载数量
            prefetchDistance = 5, // 距离底部5条时开始加载下一页
            enablePlaceholders = false, // 禁用占位符
            initialLoadSize = 40 // 初始加载数量
        ),
        pagingSourceFactory = { groupRepository.getPagingSource(keyword) }
    ).flow }.cachedIn(viewModelScope)

    /**
     * 更新搜索关键词
     * @param newKeyword 新的搜索关键词
     */
    fun updateKeyword(newKeyword: String) {
        // MutableStateFlow ignores a value equal to its current one, so setting the same keyword
        // again does not rebuild the pager.
        _keyword.value = newKeyword
    }
}
