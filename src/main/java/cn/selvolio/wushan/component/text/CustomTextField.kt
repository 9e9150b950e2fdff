/*
 * A single-line outlined input that keeps its own text, error, password-visibility and focus
 * state, and checks the text against the rules for its InputType. Every edit passes through
 * handleValueChange, which enforces maxLength, keeps only digits for phone input, re-runs
 * validateInput and then reports the result and the stored text to the caller's callbacks. Losing
 * focus re-runs the same check, and the keyboard's Done action clears focus so that it fires.
 * Display is kept apart from storage: phone digits are shown in spaced groups and passwords are
 * masked unless toggled, so the stored text never holds those spaces or masks.
 */
package cn.selvolio.wushan.component.text

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import cn.selvolio.wushan.ui.theme.THEME

@Composable
fun CustomTextField(
    inputType: InputType,
    label: String,
    modifier: Modifier = Modifier,
    initialValue: String = "",
    maxLength: Int? = null,
    onValidationResult: (Boolean) -> Unit = {},
    onValueChange: (String) -> Unit = {}
) {
    // Seeded from initialValue only on first composition, because remember has no key; isError
    // starts false, so an invalid initial value is not flagged until an edit or a loss of focus.
    var text by remember { mutableStateOf(initialValue) }
    var isError by remember { mutableStateOf(false) }
    var passwordVisible by remember { mutableStateOf(false) }
    var isFocused by remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    val selectedColor = Color.THEME

    // Phone number formatter: "XXX XXXX XXXX"
    val phoneTransformation = remember {
        VisualTransformation { text ->
            val input = text.text.take(11)
            var output = ""
            input.forEachIndexed { index, char ->
                output += char
                if (index == 2 || index == 6) {
                    output += " "
                }
            }
            TransformedText(
                AnnotatedString(output),
                object : OffsetMapping {
                    // Original offsets 0–2 are unchanged, 3–6 move past one space and 7 or more
                    // past two, capped at 13, the full formatted length; e.g. offset 7 maps to 9,
                    // just before the '5' in "138 1234 5678".
                    override fun originalToTransformed(offset: Int): Int {
                        return when {
                            offset <= 2 -> offset
                            offset <= 6 -> offset + 1
                            else -> minOf(offset + 2, 13)
                        }
                    }

                    // The inverse: positions 4–8 lie after the first space and lose one, and 9 or
                    // more lose two, so 9 maps back to 7.
                    override fun transformedToOriginal(offset: Int): Int {
                        return when {
                            offset <= 3 -> offset
                            offset <= 8 -> offset - 1
                            else -> offset - 2
                        }
                    }
                }
            )
        }
    }

    // Re-evaluated on every recomposition, so toggling passwordVisible switches between masked and
    // plain text at once.
    val visualTransformation = when (inputType) {
        is InputType.Password -> {
            if (passwordVisible) VisualTransformation.None
            else PasswordVisualTransformation()
        }

        is InputType.Phone -> phoneTransformation
        else -> VisualTransformation.None
    }

    // Done on Phone and Password runs the onDone handler below; Username's Next has no handler
    // here, so it keeps the field's default IME behaviour.
    val keyboardOptions = when (inputType) {
        is InputType.Phone -> KeyboardOptions.Default.copy(
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Done
        )

        is InputType.Password -> KeyboardOptions.Default.copy(
            keyboardType = KeyboardType.Password,
            imeAction = ImeAction.Done
        )

        is InputType.Username -> KeyboardOptions.Default.copy(
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next
        )

        else -> KeyboardOptions.Default
    }

    // The error border uses the same theme colour as the focused and unfocused borders, so the
    // border looks the same whether or not isError is set.
    val textFieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = Color.Black,
        cursorColor = selectedColor,
        focusedBorderColor = selectedColor,
        unfocusedBorderColor = selectedColor,
        errorBorderColor = selectedColor
    )

    Column(
        modifier = modifier.padding(horizontal = 0.dp, vertical = 4.dp)
    ) {
        // Reads text through the state delegate, so it sees the latest value even though text is
        // not a remember key.
        val onFocusChanged = remember(inputType, onValidationResult) {
            { focusState: FocusState ->
                isFocused = focusState.isFocused
                if (!focusState.isFocused) {
                    val valid = validateInput(inputType, text)
                    isError = !valid
                    onValidationResult(valid)
                }
            }
        }

        // Clearing focus triggers the focus-loss validation above.
        val keyboardActions = remember(focusManager) {
            KeyboardActions(
                onDone = {
                    focusManager.clearFocus()
                }
            )
        }

        val shape = RoundedCornerShape(3.dp)

        // An edit longer than maxLength is dropped whole, not truncated, and the length is checked
        // before digit filtering. For example, with maxLength 11, pasting "138-1234-5678" (13
        // characters) leaves the field unchanged. The callbacks run on every accepted edit.
        val handleValueChange = remember(maxLength, inputType, onValidationResult, onValueChange) {
            { newText: String ->
                if (maxLength == null || newText.length <= maxLength) {
                    text = when (inputType) {
                        is InputType.Phone -> {
                            // Storage holds digits only. With no maxLength, a phone value can grow
                            // past 11 digits; the display shows only the first 11, while
                            // validation fails.
                            newText.filter { it.isDigit() }
                        }
                        else -> newText
                    }
                    val valid = validateInput(inputType, text)
                    isError = !valid
                    onValidationResult(valid)
                    onValueChange(text)
                }
            }
        }

        OutlinedTextField(
            value = text,
            onValueChange = handleValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged(onFocusChanged),
            placeholder = {
                Text(
                    text = label,
                    color = Color.Gray
                )
            },
            trailingIcon = {
                when (inputType) {
                    is InputType.Password -> {
                        // Flips passwordVisible, which swaps both the visual transformation and
                        // this icon.
                        IconButton(
                            onClick = { passwordVisible = !passwordVisible }
                        ) {
                            Icon(
                                imageVector = if (passwordVisible) Icons.Default.Visibility else Icons.Default.VisibilityOff,
                                contentDescription = "Toggle password visibility",
                                modifier = Modifier.size(24.dp),
                                tint = Color.Gray
                            )
                        }
                    }

                    is InputType.Phone -> {
                        // Clearing goes through handleValueChange, so "" is validated and
                        // reported; for Phone it fails and sets isError.
                        if (text.isNotEmpty()) {
                            IconButton(
                                onClick = { handleValueChange("") }
                            ) {
                                Icon(
                                    imageVector = Icons.Default.Cancel,
                                    contentDescription = "Clear",
                                    modifier = Modifier.size(24.dp),
                                    tint = Color.Gray
                                )
                            }
                        }
                    }

                    else -> {}
                }
            },
            isError = isError,
            visualTransformation = visualTransformation,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = true,
            shape = shape,
            colors = textFieldColors
        )
    }
}

/**
 * Phone needs exactly 11 digits, and Username needs 4–16 letters, digits or underscores. Password
 * needs 6–18 letters and digits with at least one of each: "abc123" passes, but "abcdef" and
 * "abc_123" fail. Any other type is always valid. Each Regex is built anew on every call.
 */
private fun validateInput(inputType: InputType, text: String): Boolean {
    return when (inputType) {
        is InputType.Phone -> text.length == 11 && text.all { it.isDigit() }
        is InputType.Username -> text.matches(Regex("^[a-zA-Z0-9_]{4,16}$"))
        is InputType.Password -> text.matches(Regex("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,18}$"))
        else -> true
    }
}
