package cn.selvolio.wushan.model

/**
 * 保存评论请求
 */
data class SaveCommentRequest(
    val postId: Long,
    val content: String,
    val parentId: Long? = null
)
