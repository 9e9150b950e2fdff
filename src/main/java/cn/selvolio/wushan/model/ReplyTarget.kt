/*
 * Holds the comment, and optionally the reply and its user, being answered.
 */
package cn.selvolio.wushan.model

data class ReplyTarget(
    val commentId: Long,
    val targetUsername: String,
    val replyId: Long? = null,
    val replyUsername: String? = null
)
