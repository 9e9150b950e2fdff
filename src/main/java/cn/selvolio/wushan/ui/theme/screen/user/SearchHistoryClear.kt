package cn.selvolio.wushan.ui.theme.screen.user

import cn.selvolio.wushan.utils.SearchHistoryManager
import kotlinx.coroutines.CoroutineScope

// Removes all entries from the search history.
internal class SearchHistoryClear(private val searchHistoryManager: SearchHistoryManager) :
    suspend CoroutineScope.() -> Unit {
    /**
     * Ignores the scope and clears the whole history of the given manager.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        searchHistoryManager.clearSearchHistory()
    }
}
