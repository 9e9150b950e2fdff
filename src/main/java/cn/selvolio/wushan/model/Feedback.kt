package cn.selvolio.wushan.model

/**
 * 意见反馈
 */
data class Feedback(val id: Long, val content: String, val images: String, val createDate: String)
