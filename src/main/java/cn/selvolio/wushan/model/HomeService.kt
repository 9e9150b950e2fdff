package cn.selvolio.wushan.model

/**
 * 同城服务
 */
data class HomeService(
    val id: Long,
    val textContent: String,
    val coverImage: String,
    val workImages: String,
    val phoneNumber: String,
    val createDate: String,
    val nickname: String,
    val avatar: String,
    val reading: Int
)
