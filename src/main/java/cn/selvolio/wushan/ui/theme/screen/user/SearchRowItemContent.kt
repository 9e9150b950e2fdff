/*
 * Draws one row of suggested searches, picked by index from items, as equal-width cells with 12dp
 * gaps, followed by 12dp of vertical space below the row.
 */
package cn.selvolio.wushan.ui.theme.screen.user

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun SearchRowItemContent(
    items: List<List<String>>,
    onSearchClick: (String) -> Unit,
    index: Int,
) {
    val row = items[index]
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        row.forEachIndexed { colIndex, item ->
            SuggestedSearchItem(
                title = item,
                modifier = Modifier.weight(1f),
                onClick = { onSearchClick(item) }
            )
            // Gaps go only between cells, so a row of three items gets two spacers.
            if (colIndex < row.size - 1) {
                Spacer(modifier = Modifier.width(12.dp))
            }
        }
        // Fill remaining space if row has only one item
        if (row.size == 1) {
            // This weighted spacer takes a second equal share, so a lone item gets half the width
            // instead of stretching across it.
            Spacer(modifier = Modifier.weight(1f))
        }
    }
    Spacer(modifier = Modifier.height(12.dp))
}
