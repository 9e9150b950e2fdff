/*
 * Holds shared composable lambdas for an editor screen: a publish label, a list spacer, a text
 * placeholder and two delete icons. Each is a val in an object, so the same instance is reused on
 * every composition. Each receiver type decides which slot it fits: RowScope, LazyItemScope or
 * none.
 */
package cn.selvolio.wushan.component.text

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ComposableSingletonsRichEditorKt {

  /**
   * The RowScope receiver lets it serve as Row-scoped content, such as a button's label.
   */
  internal val publishButtonText: @Composable RowScope.() -> Unit = {
          Text("发 布")
      }

  internal val spacerItem: @Composable LazyItemScope.() -> Unit = {
          Spacer(modifier = Modifier.height(16.dp))
      }

  internal val textPlaceholder: @Composable () -> Unit = {
          Text(
              text = "输入一段文字...",
              color = MaterialTheme.colorScheme.onSurfaceVariant
          )
      }

  internal val deleteTextIcon: @Composable () -> Unit = {
          Icon(
              imageVector = Icons.Default.Delete,
              contentDescription = "删除",
              tint = MaterialTheme.colorScheme.error
          )
      }

  /**
   * Differs from deleteTextIcon only in its description and a 0.9 alpha on the theme's error
   * color.
   */
  internal val deleteImageIcon: @Composable () -> Unit = {
          Icon(
              imageVector = Icons.Default.Delete,
              contentDescription = "删除图片",
              tint = MaterialTheme.colorScheme.error.copy(alpha = 0.9f)
          )
      }
}
