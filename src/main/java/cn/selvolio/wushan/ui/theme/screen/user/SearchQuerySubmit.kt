package cn.selvolio.wushan.ui.theme.screen.user

import cn.selvolio.wushan.utils.SearchHistoryManager

// Stores a submitted query in the search history.
internal suspend fun submitSearchQuery(
    searchHistoryManager: SearchHistoryManager,
    query: String,
) {
    // Saves the query as given; the manager skips blank ones and drops duplicates.
    searchHistoryManager.addSearchQuery(query)
}
