package cn.selvolio.wushan.ui.theme.screen.house

import androidx.compose.runtime.Composable

import cn.selvolio.wushan.component.ListEmpty

internal object ComposableSingletonsHouseScreen {
    // Placeholder shown when the house list has no items
    @JvmField
	val lambda_1446686480: @Composable () -> Unit = {
        ListEmpty()
    }

}
