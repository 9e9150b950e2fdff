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
import cn.selvolio.wushan.repository.AgricultureRepository

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch

import okhttp3.MultipartBody

class AgricultureViewModel : ViewModel() {
    private val apiService = NetworkModule.createService(ApiService::class.java)
    private val agricultureRepository = AgricultureRepository(apiService)

    private val _agricultureState = mutableStateOf<NetworkResult<Agriculture>>(NetworkResult.Loading)
    val agricultureState: State<NetworkResult<Agriculture>> = _agricultureState

    private val _keyword = MutableStateFlow("")

    // 关键字变化时重新建立分页
    @OptIn(ExperimentalCoroutinesApi::class)
    val agriculturePager: Flow<PagingData<Agriculture>> = _keyword.flatMapLatest { query ->
        Pager(
            config = PagingConfig(pageSize = 20, enablePlaceholders = false, initialLoadSize = 40),
            pagingSourceFactory = { agricultureRepository.getPagingSource(query) }
        ).flow
    }.cachedIn(viewModelScope)

    fun updateKeyword(newKeyword: String) {
        _keyword.value = newKeyword
    }

    // 发布农产品
    fun save(parts: List<MultipartBody.Part>, content: String) {
        viewModelScope.launch {
            agricultureRepository.save(parts, content).collect { result ->
                _agricultureState.value = result
            }
        }
    }

    // 查询单个农产品
    fun select(id: Long) {
        viewModelScope.launch {
            agricultureRepository.selectAgriculture(id).collect { result ->
                _agricultureState.value = result
            }
        }
    }
}
