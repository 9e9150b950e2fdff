package cn.selvolio.wushan.ui.theme.screen.agriculture

import androidx.compose.runtime.Composable

import cn.selvolio.wushan.component.ListEmpty

// Shared placeholder shown when the agriculture list is empty
object `ComposableSingletons$AgricultureScreenKt` {
    internal val `lambda$431605426`: @Composable () -> Unit = {
        ListEmpty()
    }
}
