/*
 * Three-state result: Success and Error expose an optional message, and Error's code defaults to
 * -1 when none is given.
 */
package cn.selvolio.wushan.network

/**
 * 网络请求结果：加载中、成功、失败
 */
sealed class NetworkResult<out T> {
    object Loading : NetworkResult<Nothing>()

    class Success<out T>(val data: T, msg: String? = null) : NetworkResult<T>() {
        val message: String? = msg
    }

    class Error<out T>(val code: Int = -1, msg: String? = null) : NetworkResult<T>() {
        val message: String? = msg
    }
}
