package cn.selvolio.wushan.model

/**
 * 定义热线实体类
 */
data class Hotline(
    val id: Long,
    val name: String,
    val phone: String,
    val address: String,
    val creator: String,
    val createDate: String,
)
