/*
 * Sends an SMS code and checks a code against a phone number, each through SmsRepository and each
 * into its own Compose state, so a check result never replaces a send result. Both states read
 * Loading until their call first emits.
 */
package cn.selvolio.wushan.viewmodel

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.model.SmsResponse
import cn.selvolio.wushan.network.NetworkModule
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.repository.SmsRepository
import kotlinx.coroutines.launch

class SmsViewModel : ViewModel() {
    private val apiService = NetworkModule.createService(ApiService::class.java)
    private val smsRepository = SmsRepository(apiService)
    
    private val _smsState = mutableStateOf<NetworkResult<String>>(NetworkResult.Loading)
    val smsState: State<NetworkResult<String>> = _smsState
    
    private val _checkState = mutableStateOf<NetworkResult<SmsResponse>>(NetworkResult.Loading)
    val checkState: State<NetworkResult<SmsResponse>> = _checkState
    
    /**
     * Copies every state the repository flow emits, in order, into smsState. Repeated calls run
     * side by side, and the latest emission wins.
     */
    fun send(phone: String) {
        viewModelScope.launch {
            smsRepository.send(phone).collect { state ->
                _smsState.value = state
            }
        }
    }
    
    fun check(phone: String, code: String) {
        viewModelScope.launch {
            smsRepository.check(phone, code).collect { state ->
                _checkState.value = state
            }
        }
    }
}
