/*
 * Immutable topic value holding title, cover, HTML body, author display fields and like and
 * comment counts.
 */
package cn.selvolio.wushan.model

data class Topic(
    val id: Long,
    val title: String,
    val coverUrl: String,
    val html: String,
    val type: Int,
    val postLikes: Int,
    val username: String,
    val avatarUrl: String,
    val groupId: String,
    val createDate: String,
    val commentCount: Int
)
