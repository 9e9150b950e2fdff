/*
 * Renders a single-line outlined text field that keeps its own text and validation state and
 * passes every edit to onValueChanged. Validation runs only when focus moves from the field to
 * elsewhere, and validateInput then writes the result into errorMessage and hasError. The error
 * outline and supporting text appear only while hasError is true and the field is unfocused, so
 * focusing the field again hides the error until the next blur.
 */
package cn.selvolio.wushan.component.text

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

/**
 * 中文文本输入框组件
 * 失去焦点时自动验证输入内容
 * @param maxLength 最大输入长度
 * @param modifier 用于自定义组件样式的修饰符
 * @param isRequired 是否为必填项
 * @param placeholder 占位符文本
 * @param validationRegex 用于验证输入内容的正则表达式
 * @param regexErrorMessage 正则验证失败时的错误信息
 * @param onValueChanged 输入内容变化时的回调函数
 */
@Composable
fun ChineseTextField(
    maxLength: Int,
    modifier: Modifier = Modifier,
    isRequired: Boolean = false,
    placeholder: String = "",
    validationRegex: Regex? = null,
    regexErrorMessage: String = "只能输入中文",
    onValueChanged: (String) -> Unit = {}
) {
    // 状态管理
    val text = remember { mutableStateOf("") }
    // Holds the result of the last validation only; typing does not reset it, so a stale error
    // stays stored while the user edits.
    val hasError = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Tracks focus so the blur transition can be detected and so errors can be suppressed while
    // editing.
    val isFocused = remember { mutableStateOf(false) }

    val value = text.value

    // 带尺寸和焦点监听的修饰符
    val cleanedModifier = modifier
        .fillMaxWidth()
        .height(65.dp)
        .onFocusChanged { focusState ->
            val wasFocused = isFocused.value
            // wasFocused is read before this write, which is what lets the check below see a
            // true-to-false change rather than every focus event.
            isFocused.value = focusState.hasFocus

            // 当失去焦点时进行验证
            if (wasFocused && !focusState.hasFocus) {
                // Validates the current text at blur time, not the value captured at composition.
                validateInput(
                    isRequired,
                    maxLength,
                    validationRegex,
                    regexErrorMessage, // 传递额外的正则错误信息
                    errorMessage,
                    hasError,
                    text.value
                )
            }
        }

    // 错误状态（只有在失去焦点时才显示错误）
    val isError = hasError.value && !isFocused.value

    // 键盘选项：输入法动作为“完成”
    val keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done)

    // 自定义 TextField
    OutlinedTextField(
        value = value,
        onValueChange = { newValue ->
            text.value = newValue
            onValueChanged(newValue)
        },
        modifier = cleanedModifier,
        enabled = true,
        readOnly = false,
        placeholder = {
            Text(
                text = placeholder,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        },
        supportingText = {
            if (hasError.value && !isFocused.value) {
                // Falls back to an empty string, which is never expected here because every branch
                // that sets hasError also sets a message.
                Text(
                    text = errorMessage.value ?: "",
                    color = MaterialTheme.colorScheme.error
                )
            }
        },
        isError = isError,
        keyboardOptions = keyboardOptions,
        singleLine = true
    )
}

/**
 * 验证输入内容是否符合要求
 * @param isRequired 是否为必填项
 * @param maxLength 最大输入长度
 * @param validationRegex 用于验证输入内容的正则表达式
 * @param regexErrorMessage 正则验证失败时的错误信息
 * @param errorMessage 用于存储错误信息的状态
 * @param hasError 用于存储是否有错误的状态
 * @param text 输入的文本内容
 */
private fun validateInput(
    isRequired: Boolean,
    maxLength: Int,
    validationRegex: Regex?,
    regexErrorMessage: String,
    errorMessage: MutableState<String?>,
    hasError: MutableState<Boolean>,
    text: String
) {
    // The first matching branch wins, so only one message is shown: a required blank field reports
    // emptiness before length or pattern.
    when {
        isRequired && text.isBlank() -> {
            errorMessage.value = "不能为空"
            hasError.value = true
        }

        // maxLength does not block typing; with maxLength 5, six characters are accepted and only
        // flagged on blur.
        text.length > maxLength -> {
            errorMessage.value = "不能超过${maxLength}个字"
            hasError.value = true
        }

        // Blank text skips the pattern check, so an optional empty field passes even when the
        // regex would reject it.
        text.isNotBlank() && validationRegex != null && !validationRegex.matches(text) -> {
            errorMessage.value = regexErrorMessage
            hasError.value = true
        }

        else -> {
            // Clears any earlier error once all checks pass.
            errorMessage.value = null
            hasError.value = false
        }
    }
}
