package cn.selvolio.wushan.ui.theme.screen.user

import cn.selvolio.wushan.utils.SearchHistoryManager

/**
 * 向搜索历史中添加搜索查询
 *
 * 此函数通过SearchHistoryManager将新的搜索查询添加到搜索历史记录中
 * 它使用suspend关键字指示这是一个可能在协程中运行的挂起函数
 *
 * @param searchHistoryManager 搜索历史管理器实例，用于管理搜索历史记录
 * @param query 要添加到搜索历史中的查询字符串
 */
suspend fun addSearchQuery(
    searchHistoryManager: SearchHistoryManager,
    query: String
) {
    // The query is passed on unchanged; no trimming, empty check or duplicate filtering happens
    // here.
    searchHistoryManager.addSearchQuery(query)
}
