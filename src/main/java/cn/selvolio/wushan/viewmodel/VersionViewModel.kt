package cn.selvolio.wushan.viewmodel

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.network.NetworkModule
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.repository.VersionRepository
import cn.selvolio.wushan.upgrade.AppVersion

import kotlinx.coroutines.launch

class VersionViewModel : ViewModel() {
    private val apiService = NetworkModule.createService(ApiService::class.java)
    private val versionRepository = VersionRepository(apiService)

    private val _versionState = mutableStateOf<NetworkResult<AppVersion>>(NetworkResult.Loading)
    val versionState: State<NetworkResult<AppVersion>> = _versionState

    // 检查最新版本
    fun checkUpdate() {
        viewModelScope.launch {
            versionRepository.checkUpdate().collect { result ->
                _versionState.value = result
            }
        }
    }
}
