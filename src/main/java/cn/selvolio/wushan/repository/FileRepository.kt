/*
 * Uploads the given multipart parts through apiService.uploadImage, nesting safeApiCall inside
 * flowApiCall so the String result arrives as a Flow of NetworkResult.
 */
package cn.selvolio.wushan.repository

import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.network.NetworkResult
import kotlinx.coroutines.flow.Flow
import okhttp3.MultipartBody

class FileRepository(apiService: ApiService) : BaseRepository(apiService) {
    fun saveFile( part: List<MultipartBody.Part>): Flow<NetworkResult<String>> {
        return flowApiCall {
            safeApiCall {
                apiService.uploadImage(part)
            }
        }
    }
}
