package cn.selvolio.wushan.ui.theme.screen.topic

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import cn.selvolio.wushan.component.EmptyStateScreen

/**
 * 我的话题界面中复用的可组合内容
 */
object ComposableSingletonsMyTopicScreenKt {
    // 删除文本
    internal val deleteText: @Composable () -> Unit = {
        Text(text = "删除")
    }

    // 删除图标
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Delete,
            contentDescription = null)
    }

    // 更多操作按钮图标
    internal val moreIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.MoreVert,
            contentDescription = "更多操作",
            modifier = Modifier.size(20.dp),
            tint = Color.Gray)
    }

    // 空状态显示
    internal val emptyState: @Composable () -> Unit = {
        EmptyStateScreen()
    }
}
