/*
 * Keeps one prebuilt composable lambda that draws a gray 24dp close icon. As a val in an object,
 * it is created once and the same instance fits any no-argument composable slot.
 */
package cn.selvolio.wushan.component.text

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object ComposableSingletonsCustomTextFieldKt {

  /**
   * "Clear text" is the label accessibility services announce, and the gray tint is fixed rather
   * than taken from the theme.
   */
  internal val clearIcon: @Composable () -> Unit = {
          Icon(
              imageVector = Icons.Default.Close,
              contentDescription = "Clear text",
              modifier = Modifier.size(24.dp),
              tint = Color.Gray
          )
      }
}
