package cn.selvolio.wushan.ui.theme.screen.user

import cn.selvolio.wushan.utils.SearchHistoryManager

// Removes all entries from the search history.
internal suspend fun clearSearchHistory(searchHistoryManager: SearchHistoryManager) {
    // Clears the whole history of the given manager.
    searchHistoryManager.clearSearchHistory()
}
