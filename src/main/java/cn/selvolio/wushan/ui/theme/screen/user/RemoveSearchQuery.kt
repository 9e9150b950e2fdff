package cn.selvolio.wushan.ui.theme.screen.user

import cn.selvolio.wushan.utils.SearchHistoryManager

/**
 * 此函数用于从搜索历史中移除一个搜索查询
 *
 * @param searchHistoryManager 搜索历史管理器，用于管理搜索历史记录
 * @param item 需要被移除的搜索查询项
 */
suspend fun removeSearchQuery(
    searchHistoryManager: SearchHistoryManager,
    item: String
) {
    // 使用搜索历史管理器移除指定的搜索查询
    searchHistoryManager.removeSearchQuery(item)
}
