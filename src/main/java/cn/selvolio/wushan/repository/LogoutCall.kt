/*
 * Deferred call that runs the logout request through the repository's API service when invoked.
 */
package cn.selvolio.wushan.repository

import cn.selvolio.wushan.model.User
import cn.selvolio.wushan.network.ApiResponse

internal class LogoutCall(
    private val repository: UserRepository
) : suspend () -> ApiResponse<User> {
    override suspend fun invoke(): ApiResponse<User> {
        return repository.apiService.logout()
    }
}
