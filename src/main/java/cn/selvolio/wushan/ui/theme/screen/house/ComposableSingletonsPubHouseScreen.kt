package cn.selvolio.wushan.ui.theme.screen.house

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsPubHouseScreen {
    // Label of the publish button
    @JvmField
	val lambda_441595140: @Composable RowScope.() -> Unit = {
        Text("发布", letterSpacing = 4.sp)
    }

}
