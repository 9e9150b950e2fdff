/*
 * Holds one banner: an Int id, image, creator and creation date.
 */
package cn.selvolio.wushan.model

data class Banner (
    val id: Int,
    val image: String,
    val creator: String,
    val createDate: String,
)
