/*
 * Holds one comment tied to a topic by topicId, with like and reply counts.
 */
package cn.selvolio.wushan.model

data class Comment(
    val id: Long,
    val content: String,
    val topicId: Long,
    val likeCount: Int,
    val createDate: String,
    val replyLength: Int,
    val userId: Long,
    val username: String,
    val avatarUrl: String
)
