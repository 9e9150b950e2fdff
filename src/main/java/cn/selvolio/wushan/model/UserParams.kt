package cn.selvolio.wushan.model

/**
 * 重置密码的请求参数：当前登录用户的新密码
 */
data class UserParams(val password: String)
