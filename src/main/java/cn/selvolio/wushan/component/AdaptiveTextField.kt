/*
 * The field keeps no text of its own: the caller passes text in, and every edit goes back out
 * through onTextChange. A remembered BringIntoViewRequester is attached to the field. Each time
 * focus arrives, a BringIntoViewTask built from that requester and the current keyboard controller
 * is launched in a coroutine scope that is cancelled when the field leaves composition.
 */
package cn.selvolio.wushan.component

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.Dp
import cn.selvolio.wushan.component.text.BringIntoViewTask
import kotlinx.coroutines.launch

/**
 * 多行输入框：高度随内容在 [minHeight] 与 [maxHeight] 之间变化，获得焦点时滚动到可见区域并弹出键盘
 */
@Composable
fun AdaptiveTextField(
    text: String,
    onTextChange: (String) -> Unit,
    minHeight: Dp,
    maxHeight: Dp,
    modifier: Modifier = Modifier
) {
    // Remembered, so the requester attached by the modifier stays the same object across
    // recompositions.
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    // This value is nullable when no software keyboard controller is available.
    val keyboardController = LocalSoftwareKeyboardController.current
    val scope = rememberCoroutineScope()
    OutlinedTextField(
        value = text,
        onValueChange = onTextChange,
        modifier = modifier
            .heightIn(min = minHeight, max = maxHeight)
            .bringIntoViewRequester(bringIntoViewRequester)
            .onFocusChanged {
                // onFocusChanged also fires when focus is lost, but only a gain starts the task.
                if (it.isFocused) {
                    scope.launch(block = BringIntoViewTask(bringIntoViewRequester, keyboardController))
                }
            },
        placeholder = { Text("请输入内容...", color = Color.Gray) }
    )
}
