/*
 * Holds the publish button's label as one stored RowScope lambda, reused wherever the button is
 * drawn; its 4sp letter spacing spreads the label out.
 */
package cn.selvolio.wushan.ui.theme.screen.agriculture

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

// Label content of the publish button
object ComposableSingletonsPubAgricultureScreenKt {
    internal val publishButtonText: @Composable RowScope.() -> Unit = {
        Text("发布", letterSpacing = 4.sp)
    }
}
