package cn.selvolio.wushan.ui.theme.screen.user

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.History
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cn.selvolio.wushan.ui.theme.GRAY2

/**
 * 搜索历史项：点击再次搜索，右侧按钮删除该条
 */
@Composable
fun SearchHistoryItem(item: String, onSearchClick: () -> Unit, onRemoveItem: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onSearchClick).padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Outlined.History, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color.Gray)
        Text(
            text = item,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f).padding(horizontal = 12.dp)
        )
        IconButton(onClick = onRemoveItem) { ComposableSingletonsSearchScreenKt.deleteIcon() }
    }
}

/**
 * 常用搜索项
 */
@Composable
fun SuggestedSearchItem(title: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Text(
        text = title,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        textAlign = TextAlign.Center,
        modifier = modifier
            .background(Color.GRAY2, RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp)
    )
}
