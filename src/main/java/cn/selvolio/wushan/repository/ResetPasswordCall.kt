/*
 * Deferred call that sends the given password parameters to the reset-password endpoint through
 * the repository's API service when invoked.
 */
package cn.selvolio.wushan.repository

import cn.selvolio.wushan.model.User
import cn.selvolio.wushan.model.UserParams
import cn.selvolio.wushan.network.ApiResponse

internal class ResetPasswordCall(
    private val repository: UserRepository,
    private val user: UserParams
) : suspend () -> ApiResponse<User> {
    override suspend fun invoke(): ApiResponse<User> {
        return repository.apiService.resetPassword(user)
    }
}
