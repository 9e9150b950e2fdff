package cn.selvolio.wushan.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

/**
 * Bottom sheet for editing a username, shown only while showDialog is true. The chosen name is
 * passed back through onConfirm, and closing is reported through onDismiss. The caller owns
 * showDialog and must set it to false in onDismiss for the sheet to disappear.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditUsernameBottomSheet(
    showDialog: Boolean,
    initialUsername: String,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Keyed on both initialUsername and showDialog, so closing and reopening the sheet drops
    // unsaved edits. For example, typing "abc" and then cancelling leaves the field holding
    // initialUsername again next time.
    var text by remember(initialUsername, showDialog) { mutableStateOf(initialUsername) }
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current

    // 输入验证
    val usernameRegex = remember { Regex("^[a-zA-Z0-9\\u4e00-\\u9fa5]+$") }
    val maxLength = 20
    // String.length counts UTF-16 units, and each character in the allowed Chinese range is a
    // single unit. So 21 Chinese characters gives 21 > 20, which counts as too long.
    val isTooLong = remember(text) { text.length > maxLength }
    // Blank text is not flagged as invalid, so an empty field shows no character error. It still
    // cannot be confirmed, because both confirm paths also require isNotBlank. Inner spaces fail
    // the regex, so "ab c" is flagged.
    val invalidCharacters = remember(text) { !text.isBlank() && !text.matches(usernameRegex) }

    // 关闭时收起键盘（打开时的自动聚焦在弹窗内容里，输入框挂上 focusRequester 之后）
    LaunchedEffect(showDialog) {
        // Hides the keyboard when the caller closes the sheet from outside, where none of the
        // sheet's own close handlers run.
        if (!showDialog) {
            keyboardController?.hide()
        }
    }

    if (showDialog) {
        // Swiping down or tapping the scrim lands here. Only onDismiss is reported, and no name is
        // passed back.
        ModalBottomSheet(
            onDismissRequest = {
                keyboardController?.hide()
                onDismiss()
            },
            containerColor = MaterialTheme.colorScheme.background
        ) {
            // imePadding keeps the buttons above the on-screen keyboard, and navigationBarsPadding
            // keeps them clear of the system bar.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp)
                    .navigationBarsPadding()
                    .imePadding(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    "修改用户名",
                    style = MaterialTheme.typography.headlineSmall,
                    modifier = Modifier.padding(bottom = 16.dp)
                )

                // Each edit is trimmed before it is stored, so a trailing space typed at the end
                // disappears at once. A pasted " Tom " is stored as "Tom".
                OutlinedTextField(
                    value = text,
                    onValueChange = { newValue ->
                        text = newValue.trim()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focusRequester),
                    singleLine = true,
                    isError = isTooLong || invalidCharacters,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            keyboardController?.hide()
                            if (text.isNotBlank() && !isTooLong && !invalidCharacters) {
                                // Uses the same validity test as the confirm button's enabled
                                // state. The keyboard hides on Done even when the input is
                                // rejected. onConfirm is called before onDismiss, so the caller
                                // receives the name before it closes the sheet.
                                onConfirm(text)
                                onDismiss()
                            }
                        }
                    ),
                    placeholder = { Text("请输入新用户名") },
                    trailingIcon = {
                        Text(
                            "${text.length}/$maxLength",
                            color = if (isTooLong) MaterialTheme.colorScheme.error
                            else MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    },
                    supportingText = {
                        Column {
                            // Both messages can show at once; for example, 21 characters that
                            // include "!" trigger both.
                            if (isTooLong) {
                                Text(
                                    "用户名不能超过${maxLength}个字符（当前：${text.length}）",
                                    color = MaterialTheme.colorScheme.error
                                )
                            }
                            if (invalidCharacters) {
                                Text(
                                    "只能包含中文、字母和数字",
                                    color = MaterialTheme.colorScheme.error
                                )
                            }
                        }
                    }
                )

                // 自动聚焦
                LaunchedEffect(Unit) {
                    // Runs each time the sheet content enters composition, which happens on every
                    // opening. By then the text field has attached focusRequester, so requestFocus
                    // has a target.
                    focusRequester.requestFocus()
                    keyboardController?.show()
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 24.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    TextButton(
                        onClick = {
                            keyboardController?.hide()
                            onDismiss()
                        },
                        modifier = Modifier.padding(end = 8.dp)
                    ) {
                        Text("取消")
                    }
                    // Enabled only when the text is non-blank, at most 20 characters long, and
                    // matches the regex. This is the same condition the keyboard Done action
                    // checks.
                    Button(
                        onClick = {
                            keyboardController?.hide()
                            onConfirm(text)
                            onDismiss()
                        },
                        enabled = text.isNotBlank() && !isTooLong && !invalidCharacters
                    ) {
                        Text("确定")
                    }
                }
            }
        }
    }
}
