/*
 * Uploads multipart file parts through a repository and exposes each emitted NetworkResult<String>
 * as Compose state that starts as Loading. saveFile and saveSync both write the same fileState.
 * They differ only in that saveSync obtains the flow on Dispatchers.IO.
 */
package cn.selvolio.wushan.viewmodel

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.network.NetworkModule
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.repository.FileRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MultipartBody

class FileViewModel : ViewModel() {
    private val apiService = NetworkModule.createService(ApiService::class.java)
    private val fileRepository = FileRepository(apiService)

    private val _fileState = mutableStateOf<NetworkResult<String>>(NetworkResult.Loading)
    val fileState: State<NetworkResult<String>> = _fileState

    fun saveFile(part: List<MultipartBody.Part>) {
        viewModelScope.launch {
            fileRepository.saveFile(part).collect { result ->
                _fileState.value = result
            }
        }
    }

    fun saveSync(part: List<MultipartBody.Part>) {
        
        viewModelScope.launch {

            // Only the call that returns the flow runs on the IO dispatcher. Collection below runs
            // back in the launch's context, so work done as the flow is collected is not moved by
            // this withContext unless the flow switches context itself.
            val resultFlow = withContext(Dispatchers.IO) {
                fileRepository.saveFile(part)
            }
            resultFlow.collect {
                _fileState.value = it
            }

        }
    }
}
