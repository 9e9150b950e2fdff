/*
 * Immutable message value linking sender and receiver ids to a topic, comment and reply.
 */
package cn.selvolio.wushan.model

/**
 * All twelve fields are required and non-null.
 */
data class TopicMessage(
    val id: Long,
    val fromId: Long,
    val toId: Long,
    val content: String,
    val reading: Int,
    val topicId: Long,
    val commentId: Long,
    val replyId: Long,
    val username: String,
    val avatarUrl: String,
    val createDate: String,
    val creator: Long
)
