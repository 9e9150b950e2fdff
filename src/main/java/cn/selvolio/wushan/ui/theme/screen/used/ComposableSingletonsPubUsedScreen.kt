/*
 * Holds one shared composable lambda, used in a row scope, that draws a fixed button label.
 */
package cn.selvolio.wushan.ui.theme.screen.used

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsPubUsedScreen {
  val publishButtonText: @Composable RowScope.() -> Unit = {
    Text(text = "发布")
  }
}
