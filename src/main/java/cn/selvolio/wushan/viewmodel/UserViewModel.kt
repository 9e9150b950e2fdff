/*
 * Connects the UI to user account operations: each public method launches a coroutine in
 * viewModelScope, collects the repository's stream for that operation and writes every emitted
 * NetworkResult into one shared state. Every operation shares that single state, so whichever
 * stream emits last decides what observers see, and calls started close together can interleave
 * their results.
 */
package cn.selvolio.wushan.viewmodel

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.model.User
import cn.selvolio.wushan.model.UserParams
import cn.selvolio.wushan.network.NetworkModule
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.repository.UserRepository
import kotlinx.coroutines.launch
import okhttp3.MultipartBody

class UserViewModel : ViewModel() {
    /**
     * The service and repository are created when this ViewModel is constructed and live as long
     * as it does.
     */
    private val apiService = NetworkModule.createService(ApiService::class.java)
    private val userRepository = UserRepository(apiService)

    /**
     * Starts as Loading, so observers see Loading until the first call's stream emits anything.
     */
    private val _userState = mutableStateOf<NetworkResult<User>>(NetworkResult.Loading)
    val userState: State<NetworkResult<User>> = _userState

    fun getUserInfo() {
        viewModelScope.launch {
            // Collection runs until the stream completes or viewModelScope is cancelled when the
            // ViewModel is cleared.
            userRepository.getUserInfo().collect {
                _userState.value = it
            }
        }
    }

    fun login(user: User) {
        viewModelScope.launch {
            userRepository.login(user).collect {
                _userState.value = it
            }
        }
    }
      fun isLogin() {
        viewModelScope.launch {
            userRepository.isLogin().collect {
                _userState.value = it
            }
        }
    }
    fun logout() {
        viewModelScope.launch {
            userRepository.logout().collect {
                _userState.value = it
            }
        }
    }

    fun logoff() {
        viewModelScope.launch {
            userRepository.logoff().collect {
                _userState.value = it
            }
        }
    }

    fun  resetPassword(user: UserParams){
        viewModelScope.launch {
            userRepository.resetPassword(user).collect {
                _userState.value = it
            }
        }
    }
    fun update(file: List<MultipartBody.Part>){
        viewModelScope.launch {
            userRepository.update(file).collect {
                _userState.value = it
            }
        }
    }
    /**
     * Writes the same state as the multipart overload; Kotlin picks the overload by argument type.
     */
    fun update(name: String){
        viewModelScope.launch {
            userRepository.update(name).collect {
                _userState.value = it
            }
        }
    }
}
