/*
 * Submits feedback text with multipart attachments through a repository built on a service from
 * NetworkModule. Each result the repository's flow emits is exposed as Compose state, which starts
 * as Loading and changes only when save's flow emits.
 */
package cn.selvolio.wushan.viewmodel

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.model.Feedback
import cn.selvolio.wushan.network.NetworkModule
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.repository.FeedbackRepository

import kotlinx.coroutines.launch

import okhttp3.MultipartBody

class FeedbackViewModel : ViewModel() {
    private val apiService = NetworkModule.createService(ApiService::class.java)
    private val feedbackRepository = FeedbackRepository(apiService)

    private val _feedbackState = mutableStateOf<NetworkResult<Feedback>>(NetworkResult.Loading)
    val feedbackState: State<NetworkResult<Feedback>> = _feedbackState

    fun save(content: String, parts: List<MultipartBody.Part>) {
        viewModelScope.launch {
            // Each call launches its own coroutine. Overlapping calls all write the same state, so
            // whichever emission arrives last is what the screen sees.
            feedbackRepository.save(content, parts).collect { result ->
                _feedbackState.value = result
            }
        }
    }
}
