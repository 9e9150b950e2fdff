/*
 * Fetches the latest app version from the API and hands it to callers as a Flow of NetworkResult.
 */
package cn.selvolio.wushan.repository

import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.upgrade.AppVersion
import kotlinx.coroutines.flow.Flow

class VersionRepository(apiService: ApiService) : BaseRepository(apiService) {

    /**
     * 获取最新的版本信息
     */
    suspend fun checkUpdate(): Flow<NetworkResult<AppVersion>> {
        // safeApiCall wraps the checkVersion request, and flowApiCall builds the returned Flow
        // around that result.
        return flowApiCall {
            safeApiCall {
                apiService.checkVersion()
            }
        }
    }
}
