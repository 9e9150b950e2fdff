package cn.selvolio.wushan.model

/**
 * 话题小组
 */
data class Group(val id: Long, val name: String, val remark: String, val logo: String)
