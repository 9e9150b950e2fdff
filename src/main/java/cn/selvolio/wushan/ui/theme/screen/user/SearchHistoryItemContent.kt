/*
 * Renders the history entry at index as a SearchHistoryItem, binding both click callbacks to that
 * entry's text; index must lie within items.
 */
package cn.selvolio.wushan.ui.theme.screen.user

import androidx.compose.runtime.Composable

@Composable
internal fun SearchHistoryItemContent(
    items: List<String>,
    onSearchClick: (String) -> Unit,
    onRemoveHistoryItem: (String) -> Unit,
    index: Int,
) {
    val historyItem = items[index]
    SearchHistoryItem(
        item = historyItem,
        onSearchClick = { onSearchClick(historyItem) },
        onRemoveItem = { onRemoveHistoryItem(historyItem) }
    )
}
