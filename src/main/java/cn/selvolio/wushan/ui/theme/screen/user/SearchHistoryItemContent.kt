package cn.selvolio.wushan.ui.theme.screen.user

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SearchHistoryItemContent(
    private val items: List<String>,
    private val onSearchClick: (String) -> Unit,
    private val onRemoveHistoryItem: (String) -> Unit,
) : @Composable LazyItemScope.(index: Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) = with(scope) {
        // Read once, so the click and remove callbacks both receive this exact string instead of
        // indexing the list again later.
        val historyItem = items[index]
        SearchHistoryItem(
            item = historyItem,
            onSearchClick = { onSearchClick(historyItem) },
            onRemoveItem = { onRemoveHistoryItem(historyItem) }
        )
    }
}
