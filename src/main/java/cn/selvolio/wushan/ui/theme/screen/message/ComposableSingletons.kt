package cn.selvolio.wushan.ui.theme.screen.message

import androidx.compose.runtime.Composable
import cn.selvolio.wushan.component.ListEmpty

object ComposableSingletons {
    // Content shown when the topic message list has no items
    internal val emptyContent: @Composable () -> Unit = { ListEmpty() }
}
