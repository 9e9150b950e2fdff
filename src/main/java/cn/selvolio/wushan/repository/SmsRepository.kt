/*
 * Exposes SMS sending and code checking as Flows of NetworkResult, each built by running the
 * matching apiService call inside safeApiCall, wrapped by flowApiCall from BaseRepository.
 */
package cn.selvolio.wushan.repository

import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.model.SmsResponse
import cn.selvolio.wushan.network.NetworkResult
import kotlinx.coroutines.flow.Flow

class SmsRepository(apiService: ApiService) : BaseRepository(apiService) {

    fun send(phone: String): Flow<NetworkResult<String>> = flowApiCall {
        safeApiCall { apiService.sendSms(phone) }
    }

    fun check(phone: String, code: String): Flow<NetworkResult<SmsResponse>> = flowApiCall {
        safeApiCall { apiService.checkSms(phone, code) }
    }
}
