/*
 * Deferred call that uploads the given multipart parts through the repository API's update method
 * when invoked.
 */
package cn.selvolio.wushan.repository

import cn.selvolio.wushan.model.User
import cn.selvolio.wushan.network.ApiResponse
import okhttp3.MultipartBody

internal class UpdateAvatarCall(
    private val repository: UserRepository,
    private val file: List<MultipartBody.Part>
) : suspend () -> ApiResponse<User> {
    override suspend fun invoke(): ApiResponse<User> {
        return repository.apiService.update(file)
    }
}
