/*
 * Holds one activity post with its author's profile and good, reading and review counters;
 * equality compares every field.
 */
package cn.selvolio.wushan.model

data class Activities(
    val id: Long,
    val title: String,
    val coverImage: String,
    val content: String,
    val good: Int,
    val reading: Int,
    val review: Int,
    val avatar: String,
    val phoneNumber: String,
    val nickname: String,
    val createDate: String,
)
