package cn.selvolio.wushan.viewmodel

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn

import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.model.Activities
import cn.selvolio.wushan.network.NetworkModule
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.repository.ActivitiesRepository

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch

import okhttp3.MultipartBody

class ActivitiesViewModel : ViewModel() {
    private val apiService = NetworkModule.createService(ApiService::class.java)
    private val activitiesRepository = ActivitiesRepository(apiService)

    private val _activitiesState = mutableStateOf<NetworkResult<Activities>>(NetworkResult.Loading)
    val activitiesState: State<NetworkResult<Activities>> = _activitiesState

    private val _keyword = MutableStateFlow("")

    // 关键字变化时重新建立分页
    @OptIn(ExperimentalCoroutinesApi::class)
    val activitiesPager: Flow<PagingData<Activities>> = _keyword.flatMapLatest { query ->
        activitiesRepository.getActivitiesPager(keyword = query)
    }.cachedIn(viewModelScope)

    fun updateKeyword(newKeyword: String) {
        _keyword.value = newKeyword
    }

    // 发布图文
    fun save(title: String, content: String, parts: List<MultipartBody.Part>) {
        viewModelScope.launch {
            activitiesRepository.save(title, content, parts).collect { result ->
                _activitiesState.value = result
            }
        }
    }

    // 查询单个图文
    fun select(id: Long) {
        viewModelScope.launch {
            activitiesRepository.selectActivities(id).collect { result ->
                _activitiesState.value = result
            }
        }
    }
}
