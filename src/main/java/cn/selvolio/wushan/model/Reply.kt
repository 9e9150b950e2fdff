/*
 * Immutable reply value tied by id to a topic and a comment, with sender details.
 */
package cn.selvolio.wushan.model

/**
 * fromAvatar and the three recipient fields may be null and default to null, and likeCount
 * defaults to 0, so callers may omit them.
 */
data class Reply(
    val id: Long,
    val content: String,
    val topicId: Long,
    val likeCount: Int = 0,
    val createDate: String,
    val commentId: Long,
    val fromId: Long,
    val fromUsername: String,
    val fromAvatar: String? = null,
    val toId: Long? = null,
    val toUsername: String? = null,
    val toAvatar: String? = null
)
