/*
 * Holds one agriculture entry with its author's profile and three counters; unlike Activities, its
 * id is a String.
 */
package cn.selvolio.wushan.model

data class Agriculture(
    val id: String,
    val name: String,
    val detail: String,
    val creator: String,
    val createDate: String,
    val userId: String,
    val images: String,
    val good: Int,
    val reading: Int,
    val review: Int,
    val coverImage: String,
    val avatar: String,
    val phoneNumber: String,
    val nickname: String,
)
