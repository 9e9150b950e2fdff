/*
 * Holds the topic screen's state: a paged topic list filtered by a group id and a like flag, and
 * one Compose state with the latest network result of saving or loading a single topic. Each
 * action launches a coroutine in viewModelScope that collects a repository flow into that shared
 * state, so the UI sees whichever emission arrived last.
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
import cn.selvolio.wushan.repository.TopicRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import okhttp3.MultipartBody

class TopicViewModel : ViewModel() {
    private val apiService = NetworkModule.createService(ApiService::class.java)
    private val topicRepository = TopicRepository(apiService)

    /**
     * Starts as Loading. save, saveNoImg and select all write here, and earlier coroutines are not
     * cancelled, so results from overlapping calls interleave.
     */
    private val _topicState = mutableStateOf<NetworkResult<Topic>>(NetworkResult.Loading)
    val topicState: State<NetworkResult<Topic>> = _topicState

    /**
     * These are query parameters for the pager, and both start at 0.
     */
    private val _isLike = MutableStateFlow<Int>(0)
    private val _groupId = MutableStateFlow<Long>(0)

    // 使用 Flow 类型的 Pager
    val topicPager: Flow<PagingData<Topic>> = Pager(
        config = PagingConfig(
            pageSize = 20,
            prefetchDistance = 5,
            enablePlaceholders = false,
            initialLoadSize = 40
        ),
        pagingSourceFactory = {
            // 第一个参数使用默认值
            topicRepository.getPagingSource(
                groupId = _groupId.value,
                isLike = _isLike.value
            )
        }
    ).flow.cachedIn(viewModelScope)

    // 更新 groupId 的方法
    fun updateGroupId(groupId: Long) {
        // This does not reload the list by itself. The factory reads the new value only when
        // Paging creates a new source, such as on the first load or after the current source is
        // invalidated or refreshed.
        _groupId.value = groupId
    }

    // 更新 isLike 的方法
    fun updateIsLike(isLike: Int) {
        _isLike.value = isLike
    }

    // 同时更新所有查询参数的方法
    fun updateQueryParams(groupId: Long, isLike: Int) {
        // Setting both here means a source created after this call reads the new pair together.
        _groupId.value = groupId
        _isLike.value = isLike
    }

    fun save(
        parts: List<MultipartBody.Part>,
        title: String,
        content: String,
        id: Long
    ) {
        // Each call starts its own coroutine, which ends with viewModelScope, and every emitted
        // result replaces topicState.
        viewModelScope.launch {
            topicRepository.save(parts, title, content, id)
                .collect { result ->
                    _topicState.value = result
                }
        }
    }

    // 保存无图帖子
    fun saveNoImg(
        title: String,
        content: String,
        id: Long
    ) {
        viewModelScope.launch {
            topicRepository.saveNoImg(title, content, id)
                .collect { result ->
                    _topicState.value = result
                }
        }
    }


    // 查询单个帖子
    fun select(id: Long) {
        viewModelScope.launch {
            topicRepository.select(id)
                .collect { result ->
                    _topicState.value = result
                }
        }

    }

}
