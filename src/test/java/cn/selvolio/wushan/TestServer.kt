package cn.selvolio.wushan

import android.content.Context
import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.network.NetworkModule
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.repository.SmsRepository
import cn.selvolio.wushan.utils.TokenManager
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import stubserver.StubServer

/** The server of stubs/ started once in-process on a free port, with the app's base-URL setting pointed at it. */
object TestServer {
    val server: StubServer by lazy {
        StubServer.start(0).also { System.setProperty(NetworkModule.BASE_URL_PROPERTY, it.baseUrl()) }
    }

    fun api(): ApiService = server.let { NetworkModule.createService(ApiService::class.java) }

    /** Logs [phone] in by SMS code (registering it when new) and keeps token and user id as the login screen does. */
    fun login(context: Context, phone: String): Long = runBlocking {
        val sms = SmsRepository(api())
        sms.send(phone).last()
        val result = sms.check(phone, server.lastSmsCode(phone)).last() as NetworkResult.Success
        TokenManager.saveToken(context, result.data.token)
        TokenManager.saveUserId(context, result.data.userId)
        result.data.userId
    }
}
