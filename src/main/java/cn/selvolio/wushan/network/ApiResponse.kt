package cn.selvolio.wushan.network

/**
 * 服务端统一返回格式：code 为 0 且 data 不为空表示成功
 */
data class ApiResponse<T>(val code: Int, val msg: String?, val data: T?)
