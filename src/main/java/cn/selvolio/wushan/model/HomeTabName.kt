package cn.selvolio.wushan.model

/**
 * 首页标签名称
 */
data class HomeTabName(val id: Long, val name: String)
