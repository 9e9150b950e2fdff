package cn.selvolio.wushan.ui.theme.screen.topic

import androidx.compose.runtime.Composable

import cn.selvolio.wushan.component.EmptyStateScreen

/**
 * 话题主界面中复用的可组合内容
 */
object ComposableSingletonsTopicScreenKt {
    // 空状态展示
    internal val emptyState: @Composable () -> Unit = {
        EmptyStateScreen()
    }
}
