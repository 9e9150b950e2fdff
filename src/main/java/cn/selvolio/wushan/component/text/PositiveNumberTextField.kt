/*
 * Provides a Compose integer input field. On each keystroke it keeps only digits and strips
 * leading zeros, then stores and reports the result through onValueChanged. Validation waits until
 * the field loses focus, when validateInput writes the error flag and message. Errors are shown
 * only while the field is unfocused.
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

// 正数输入框
/**
 * 整数输入；
 *
 * 1. [isRequired]用于设置是否为必须项，此项为true的时候为空会报错，空为false的时候不报错，但是输入了非法的内容还是会报错。
 * 2. [placeholder] 影响 placeholder 提示语；
 * 3. [onValueChanged] 用于获取输入的值，返回纯整数字符串（可能为空），不能保证是必须项的值是有效的，还需要验证非空；
 *
 * @param modifier 可选，用于修改组件的样式
 * @param isRequired 用于设置是否为必须项
 * @param placeholder 用于设置提示语
 * @param onValueChanged 用于获取输入的值
 */
@Composable
fun PositiveIntegerTextField(
    modifier: Modifier = Modifier,
    isRequired: Boolean = false,
    placeholder: String = "",
    onValueChanged: (String) -> Unit = {}
) {
    // Holds the filtered text that the field displays, so rejected characters never appear on
    // screen.
    val inputState =
        remember { mutableStateOf("") } // 用于记录过滤后的输入值，失焦时用它进行校验
    val isError =
        remember { mutableStateOf(false) } // 错误状态由inputState来进行判断
    val errorMessage =
        remember { mutableStateOf<String?>(null) } // 错误使用的信息也是inputState来进行判断并进行存储

    // Tracks the previous focus state so that onFocusChanged validates only on a real
    // focused-to-unfocused change, not on its first call, when hasFocus is already false.
    val isFocused = remember { mutableStateOf(false) } // 是否获取焦点
    OutlinedTextField(
        value = inputState.value,
        onValueChange = { value ->
            var newValue = value.filter { it.isDigit() }
            newValue = newValue.replace(Regex("^0+(?=\\d)"), "")
            // 输入过程中不做校验，只过滤非数字字符并去掉前导零
            inputState.value = newValue
            onValueChanged(newValue)
        },
        modifier = modifier
            .fillMaxWidth()
            .height(65.dp)
            .onFocusChanged {
                // The old value must be read before it is overwritten, or the blur transition
                // could not be detected.
                val wasFocused = isFocused.value
                isFocused.value = it.hasFocus
                if (wasFocused && !it.hasFocus) {
                    // 失焦的时候进行校验，展示错误
                    validateInput(isRequired, errorMessage, isError, inputState.value)
                }
            },
        placeholder = { Text(placeholder) },
        supportingText = {
            if (isError.value && !isFocused.value) {
                // The message can be null only before the first failed check, and then an empty
                // string is shown.
                Text(
                    text = errorMessage.value ?: "",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        },
        isError = isError.value && !isFocused.value, // 状态变为error是为了刻画样式，避免输入过程中出现错误样式
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Done
        ),
        singleLine = true
    )
}

/**
 * 校验输入内容；
 *
 * @param isRequired 用于设置是否为必须项
 * @param errorMessage 用于获取错误信息；
 * @param isError 是否出现错误；
 * @param input 待校验的输入框内容；
 */
private fun validateInput(
    isRequired: Boolean,
    errorMessage: MutableState<String?>,
    isError: MutableState<Boolean>,
    input: String
) {
    // Each check starts from no error. A stale message may stay in errorMessage, but it is hidden
    // once isError is false.
    var inputError = false
    if (isRequired && input.isBlank()) {
        errorMessage.value = "不能为空"
        inputError = true
    } else if (input.isNotBlank()) {
        // Input is already filtered, but isDigit also accepts non-ASCII digits that \d rejects.
        // Those digits end up here.
        val integerRegex = Regex("^\\d+$")
        if (!integerRegex.matches(input)) {
            errorMessage.value = "请输入有效整数"
            inputError = true
        } else {
            // A value above Int.MAX_VALUE, such as 3000000000, gives null and counts as invalid.
            // "0" survives filtering and fails with the must-be-greater-than-zero message.
            val intValue = input.toIntOrNull()
            if (intValue == null || intValue <= 0) {
                errorMessage.value = if (intValue == null) "请输入有效整数" else "必须大于0"
                inputError = true
            }
        }
    }
    isError.value = inputError
}
