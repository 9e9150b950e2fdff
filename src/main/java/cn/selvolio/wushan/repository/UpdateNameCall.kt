/*
 * Deferred call that sends the new name through the String overload of the repository API's update
 * method.
 */
package cn.selvolio.wushan.repository

import cn.selvolio.wushan.model.User
import cn.selvolio.wushan.network.ApiResponse

internal class UpdateNameCall(
    private val repository: UserRepository,
    private val name: String
) : suspend () -> ApiResponse<User> {
    override suspend fun invoke(): ApiResponse<User> {
        return repository.apiService.update(name)
    }
}
