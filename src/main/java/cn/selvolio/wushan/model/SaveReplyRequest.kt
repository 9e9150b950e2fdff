package cn.selvolio.wushan.model

/**
 * 保存回复请求
 */
data class SaveReplyRequest(
    val commentId: Long,        // 评论ID
    val postId: Long,           // 帖子ID
    val content: String,        // 回复内容
    val toId: Long? = null,     // 目标回复ID
    val toUsername: String? = null // 目标用户名
)
