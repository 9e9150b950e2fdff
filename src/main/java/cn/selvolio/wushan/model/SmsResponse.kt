/*
 * Immutable value that carries a token, a user id and a message.
 */
package cn.selvolio.wushan.model

data class SmsResponse(
    val token: String,
    val userId: Long,
    val msg: String
)
