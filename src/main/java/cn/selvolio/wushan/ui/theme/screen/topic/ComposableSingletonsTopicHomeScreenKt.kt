package cn.selvolio.wushan.ui.theme.screen.topic

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 话题广场主界面中复用的可组合内容
 */
object ComposableSingletonsTopicHomeScreenKt {
    // 添加话题图标
    internal val addIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = "发布话题",
            modifier = Modifier.size(24.dp))
    }
}
