package cn.selvolio.wushan.ui.theme.screen.agriculture

import androidx.compose.runtime.Composable

import cn.selvolio.wushan.component.ListEmpty

// Shared placeholder shown when the user's own agriculture list is empty
object ComposableSingletonsMyAgricultureScreenKt {
    internal val emptyContent: @Composable () -> Unit = {
        ListEmpty()
    }
}
