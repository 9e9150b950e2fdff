/*
 * Loads the list of home tab names and publishes it as Compose state that starts as Loading. Each
 * selectTab call launches another coroutine in viewModelScope that writes every repository
 * emission into that same state.
 */
package cn.selvolio.wushan.viewmodel

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.model.HomeTabName
import cn.selvolio.wushan.network.NetworkModule
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.repository.HomeTabRepository

import kotlinx.coroutines.launch

class HomeTabViewModel : ViewModel() {

    private val apiService = NetworkModule.createService(ApiService::class.java)
    private val homeTabRepository = HomeTabRepository(apiService)


    private val _homeTabState = mutableStateOf<NetworkResult<List<HomeTabName>>>(NetworkResult.Loading)

    val homeTabState: State<NetworkResult<List<HomeTabName>>> = _homeTabState

    fun selectTab() {
        // This collection is cancelled along with viewModelScope when the view model is cleared.
        viewModelScope.launch {
            homeTabRepository.selectTab().collect{
                _homeTabState.value = it
            }
        }
    }

}
