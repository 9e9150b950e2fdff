/*
 * Holds one shared composable: the publish button's label, drawn as spaced-out text inside a
 * button row.
 */
package cn.selvolio.wushan.ui.theme.screen.house

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsPubHouseScreen {
    // Label of the publish button
    val publishButtonText: @Composable RowScope.() -> Unit = {
        Text("发布", letterSpacing = 4.sp)
    }

}
