/*
 * Exposes user account operations as Flows of NetworkResult<User>, each built by passing an
 * ApiService request to safeApiCall inside flowApiCall. Simple requests use a lambda that calls
 * apiService directly, while logout, password reset and both updates hand safeApiCall a call
 * object built from this repository.
 */
package cn.selvolio.wushan.repository

import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.model.User
import cn.selvolio.wushan.model.UserParams
import cn.selvolio.wushan.network.NetworkResult
import kotlinx.coroutines.flow.Flow
import okhttp3.MultipartBody

class UserRepository(apiService: ApiService) : BaseRepository(apiService) {

    fun getUserInfo(): Flow<NetworkResult<User>> = flowApiCall { safeApiCall { apiService.getUserInfo() } }

    fun login(user: User): Flow<NetworkResult<User>> = flowApiCall { safeApiCall { apiService.login(user) } }

    /**
     * The qualified this@UserRepository names the repository even if the flowApiCall block has its
     * own receiver.
     */
    fun logout(): Flow<NetworkResult<User>> =
        flowApiCall { safeApiCall(LogoutCall(this@UserRepository)) }

    fun isLogin(): Flow<NetworkResult<User>> = flowApiCall { safeApiCall { apiService.isLogin() } }

    fun logoff(): Flow<NetworkResult<User>> = flowApiCall { safeApiCall { apiService.logoff() } }

    fun resetPassword(user: UserParams): Flow<NetworkResult<User>> =
        flowApiCall { safeApiCall(ResetPasswordCall(this@UserRepository, user)) }

    /**
     * The two update overloads are chosen by argument type: multipart parts go to
     * UpdateAvatarCall, a String to UpdateNameCall.
     */
    fun update(file: List<MultipartBody.Part>): Flow<NetworkResult<User>> =
        flowApiCall { safeApiCall(UpdateAvatarCall(this@UserRepository, file)) }

    fun update(name: String): Flow<NetworkResult<User>> =
        flowApiCall { safeApiCall(UpdateNameCall(this@UserRepository, name)) }

}
