package cn.selvolio.wushan.model

/**
 * 定义我的页面的列表项实体类
 */
data class MyListItem(
    val content: String,
    val url: String
)
