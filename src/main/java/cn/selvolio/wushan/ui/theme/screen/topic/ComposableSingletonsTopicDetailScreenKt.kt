package cn.selvolio.wushan.ui.theme.screen.topic

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * 话题详情界面中复用的可组合内容
 */
object ComposableSingletonsTopicDetailScreenKt {
    // 返回按钮图标
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ArrowBackIosNew,
            contentDescription = "返回")
    }
}
