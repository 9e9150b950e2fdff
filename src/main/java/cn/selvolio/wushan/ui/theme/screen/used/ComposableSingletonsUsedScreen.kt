package cn.selvolio.wushan.ui.theme.screen.used

import androidx.compose.runtime.Composable

import cn.selvolio.wushan.component.ListEmpty

internal object ComposableSingletonsUsedScreen {
  var `lambda-2018176694`: @Composable () -> Unit = {
    ListEmpty()
  }
}
