package cn.selvolio.wushan.ui.theme.screen.agriculture

import androidx.compose.runtime.Composable

import cn.selvolio.wushan.component.ListEmpty

// Shared placeholder shown when the agriculture list is empty
object ComposableSingletonsAgricultureScreenKt {
    internal val emptyContent: @Composable () -> Unit = {
        ListEmpty()
    }
}
