/*
 * Holds one lazily built Retrofit instance, and every service created from it shares the same
 * OkHttp client and token interceptor.
 */
package cn.selvolio.wushan.network

import cn.selvolio.wushan.AppContext
import cn.selvolio.wushan.utils.TokenManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 网络模块：一个 Retrofit 实例，服务器地址来自系统属性 wushan.baseUrl，每个请求带上登录时保存的 token
 */
object NetworkModule {
    const val BASE_URL_PROPERTY = "wushan.baseUrl"
    const val TOKEN_HEADER = "Authorization"

    /**
     * Built on the first createService call, so the base-URL system property is read once, at that
     * moment.
     */
    private val retrofit: Retrofit by lazy {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = TokenManager.getToken(AppContext.get())
                val request = chain.request().newBuilder()
                // The token is read on every request, so a new login applies without rebuilding
                // the client; a null or empty token sends no Authorization header.
                if (!token.isNullOrEmpty()) request.header(TOKEN_HEADER, token)
                chain.proceed(request.build())
            }
            .build()
        // Falls back to localhost port 8080 when the property is unset; Retrofit requires a base
        // URL that ends with a slash.
        Retrofit.Builder()
            .baseUrl(System.getProperty(BASE_URL_PROPERTY, "http://localhost:8080/"))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Each call returns a new service proxy backed by the same shared Retrofit instance.
     */
    fun <T> createService(service: Class<T>): T = retrofit.create(service)
}
