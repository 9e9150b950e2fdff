/*
 * Submits feedback text with multipart attachments, wrapping the ApiService call in safeApiCall
 * and exposing the resulting NetworkResult as a Flow through flowApiCall.
 */
package cn.selvolio.wushan.repository

import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.model.Feedback
import cn.selvolio.wushan.network.NetworkResult
import kotlinx.coroutines.flow.Flow
import okhttp3.MultipartBody

class FeedbackRepository(apiService: ApiService) : BaseRepository(apiService) {
    fun save(content: String, parts: List<MultipartBody.Part>): Flow<NetworkResult<Feedback>> {
        return flowApiCall {
            safeApiCall {
                apiService.saveFeedback(content, parts)
            }
        }
    }
}
