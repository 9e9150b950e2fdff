package cn.selvolio.wushan.ui.theme.screen.house

import androidx.compose.runtime.Composable

import cn.selvolio.wushan.component.ListEmpty

internal object ComposableSingletonsMyHouseScreen {
    // Placeholder shown when the user's own house list has no items
    val emptyContent: @Composable () -> Unit = {
        ListEmpty()
    }

}
