/*
 * Provides a fixed-height multiline text field that keeps its own text, forwards each accepted
 * edit to the caller and refuses any edit longer than maxLength. Remembered state drives the
 * visuals: the text itself, a limit flag set by rejected edits, and a flag set the first time
 * focus leaves the field. From these it derives one message shown below the field and the red or
 * gray colours of the text and counter. Focus is requested once after the first composition.
 */
package cn.selvolio.wushan.component.text

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Text is never read from the caller, so the field always starts empty and a parent cannot set or
 * clear it. The parent only learns the text through onTextChange.
 */
@Composable
fun MultiLineTextEditor(
    maxLength: Int,
    onTextChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = TextStyle.Default
) {
    // 内部维护的文本状态
    var text by remember { mutableStateOf("") }
    var hasBeenFocused by remember { mutableStateOf(false) } // 标记输入框是否处于过非焦点状态
    // Holds the focus state from the previous callback, so the focus listener can detect a change
    // from focused to unfocused.
    var isFocused by remember { mutableStateOf(false) }
    var showLimitError by remember { mutableStateOf(false) } // 标记是否显示超过限制的提示

    val focusRequester = remember { FocusRequester() } // 创建 FocusRequester 实例

    // 根据输入内容是否为空，显示相应的提示
    val showError = text.isEmpty() && hasBeenFocused // 只有在处于过非焦点状态后才判断
    // Empty text takes precedence over the limit flag. Suppose the field is empty after losing
    // focus and a 20-character paste with maxLength 10 is rejected. The text stays empty, so the
    // empty message is shown, not the limit message.
    val errorMessage = when {
        showError -> "内容不能为空"
        showLimitError -> "超过最大字数限制（${maxLength}字）"
        else -> null
    }

    // 使用 Column 组合 BasicTextField 和错误提示
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top, // 垂直方向顶部对齐
        horizontalAlignment = Alignment.Start // 水平方向左侧对齐
    ) {
        // BasicTextField 用来接收用户输入
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(200.dp) // 设置一个高度，确保它不会超出界面
                .focusRequester(focusRequester) // 设置焦点请求
                .background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.TopStart
        ) {
            BasicTextField(
                value = text,
                onValueChange = { newText ->
                    if (newText.length <= maxLength) {
                        // An edit that would exceed maxLength is dropped whole, not cut. With
                        // maxLength 10 and 9 characters typed, pasting 5 more leaves the 9
                        // characters unchanged and only raises the limit flag. The flag stays up
                        // until the next accepted edit, which may be a deletion back to empty.
                        text = newText  // 更新文本
                        onTextChange(newText)  // 更新父级传递的文本
                        showLimitError = false // 如果字符数在限制内，隐藏超过字数的提示
                    } else {
                        // 如果超过最大字数限制，显示提示
                        showLimitError = true
                    }
                },
                modifier = Modifier
                    .fillMaxSize() // 填充整个容器
                    .padding(12.dp) // 设置内边距
                    .onFocusChanged { focusState ->
                        // 离开焦点后开始校验空内容
                        if (isFocused && !focusState.isFocused) {
                            // This flag is never reset. After the field is first left, empty
                            // text always shows the error.
                            hasBeenFocused = true
                        }
                        // Updated after the check, so the comparison above uses the previous state
                        // rather than the new one.
                        isFocused = focusState.isFocused
                    }, // 监听焦点变化
                textStyle = textStyle.copy(
                    color = if (errorMessage != null) Color.Red else Color.Black,
                    fontSize = 18.sp, // 增加字体大小
                    letterSpacing = 0.8.sp // 增加字符间距
                )
            )

            // 实时显示字数计数器
            Text(
                text = "${text.length}/${maxLength}", // 显示当前字数和最大限制
                modifier = Modifier
                    .align(Alignment.BottomEnd) // 将字符计数器放置在右下角
                    .padding(8.dp),
                color = if (showLimitError) {
                    Color.Red // 如果超过限制，字数显示为红色
                } else if (text.length == maxLength) {
                    // With maxLength 10, the counter reads 10/10 in red even when no message is
                    // shown, because reaching the limit alone selects this branch. With maxLength
                    // 0 it is red from the start.
                    Color.Red // 如果字数达到限制，字数显示为红色
                } else if (errorMessage != null) {
                    Color.Red // 错误提示时也显示为红色
                } else {
                    Color.Gray // 正常情况下字数显示为灰色
                }
            )
        }


        // 提示框：当输入为空或超过字数限制时显示
        if (errorMessage != null) {
            // Uses the theme's error colour, while the field text and counter use a fixed red.
            Text(
                text = errorMessage,
                modifier = Modifier
                    .padding(start = 12.dp, top = 4.dp),
                color = MaterialTheme.colorScheme.error, // 红色提示
                fontSize = 12.sp
            )
        }
    }

    // 使用 LaunchedEffect 请求焦点
    LaunchedEffect(Unit) {
        // Runs once, after the first composition, so the requester is already attached to the Box
        // modifier. Recomposition does not repeat it because the key is Unit.
        focusRequester.requestFocus() // 使用 focusRequester 请求焦点
    }
}
