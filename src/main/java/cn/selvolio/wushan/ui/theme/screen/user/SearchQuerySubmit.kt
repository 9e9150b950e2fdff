package cn.selvolio.wushan.ui.theme.screen.user

import cn.selvolio.wushan.utils.SearchHistoryManager
import kotlinx.coroutines.CoroutineScope

// Stores a submitted query in the search history.
internal class SearchQuerySubmit(
    private val searchHistoryManager: SearchHistoryManager,
    private val query: String,
) : suspend CoroutineScope.() -> Unit {
    /**
     * Saves the query captured at construction, so build a new instance for each submission.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        searchHistoryManager.addSearchQuery(query)
    }
}
