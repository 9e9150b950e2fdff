/*
 * Holds one shared composable lambda that shows the empty-list placeholder.
 */
package cn.selvolio.wushan.ui.theme.screen.used

import androidx.compose.runtime.Composable

import cn.selvolio.wushan.component.ListEmpty

internal object ComposableSingletonsUsedScreen {
  val emptyContent: @Composable () -> Unit = {
    ListEmpty()
  }
}
