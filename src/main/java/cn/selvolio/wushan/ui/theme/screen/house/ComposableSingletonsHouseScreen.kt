package cn.selvolio.wushan.ui.theme.screen.house

import androidx.compose.runtime.Composable

import cn.selvolio.wushan.component.ListEmpty

internal object ComposableSingletonsHouseScreen {
    // Placeholder shown when the house list has no items
    val emptyContent: @Composable () -> Unit = {
        ListEmpty()
    }

}
