package cn.selvolio.wushan.network

/**
 * 分页数据
 */
data class PageResponse<T>(val list: List<T>, val total: Int, val totalPages: Int)
