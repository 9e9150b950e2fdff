/*
 * Shows a consent dialog that cannot be dismissed by the back button or an outside tap. It holds a
 * title, a policy paragraph with two tappable links, and agree and disagree buttons. Choosing
 * disagree opens a second AlertDialog that repeats the requirement and offers only agreeing or
 * exiting the process. Both paragraphs come from PolicyText, which splits a template at "%s",
 * inserts two underlined, annotated labels, and maps a tap's character offset to the matching link
 * callback. The only local state is the confirm flag, so whether the main dialog stays on screen
 * depends on how the caller handles onDismiss.
 */
package cn.selvolio.wushan.component

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.system.exitProcess

/**
 * The caller decides when this is composed. The main dialog has no visibility flag of its own, so
 * it stays up until the caller stops calling it, typically in response to onDismiss.
 */
@Composable
fun PrivacyPolicyDialog(
    onPrivacyClick: () -> Unit,
    onAgreementClick: () -> Unit,
    onDismiss: () -> Unit,
    onAgree: () -> Unit,
    context: Context = LocalContext.current,
) {
    // Remembered across recompositions. Setting it to true composes the AlertDialog below on top
    // of the main Dialog, which stays composed underneath.
    val showConfirmDialog = remember { mutableStateOf(false) }

    // The empty handler ignores back presses and outside taps, so the user can leave only through
    // one of the buttons.
    Dialog(
        onDismissRequest = {}
    ) {
        Surface(
            shape = MaterialTheme.shapes.medium,
            color = MaterialTheme.colorScheme.background
        ) {
            Column(
                modifier = Modifier
                    .padding(24.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = "欢迎使用幸福武山",
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(16.dp))

                // The template must contain exactly two "%s" markers, because PolicyText indexes
                // three split parts.
                PolicyText(
                    fullText = "我们非常重视您的个人信息和隐私保护。请您在使用前仔细阅读%s和%s，我们将按照您同意的条款使用您的个人信息，以便为您提供服务。",
                    termsLabel = "服务协议",
                    policyLabel = "基本功能隐私政策",
                    onTermsClick = onAgreementClick,
                    onPolicyClick = onPrivacyClick,
                    modifier = Modifier.padding(bottom = 24.dp)
                )

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Declining does not exit immediately. It only raises the confirmation dialog,
                    // which offers a second chance to agree.
                    TextButton(
                        onClick = {
                            showConfirmDialog.value = true
                        },
                        colors = ButtonDefaults.textButtonColors(
                            contentColor = MaterialTheme.colorScheme.onSurface
                        )
                    ) {
                        Text("不同意")
                    }

                    Spacer(modifier = Modifier.width(8.dp))

                    // Runs synchronously in the click, calling onAgree before onDismiss.
                    Button(
                        onClick = {
                            onAgree()
                            onDismiss()
                        }
                    ) {
                        Text("同意")
                    }
                }
            }
        }
    }

    // Dismissing this dialog by back press or outside tap only clears the flag, returning the user
    // to the main dialog.
    if (showConfirmDialog.value) {
        AlertDialog(
            onDismissRequest = { showConfirmDialog.value = false },
            title = { Text("温馨提示") },
            text = {
                PolicyText(
                    fullText = "根据政策要求，你需要同意%s和%s，我们才能为您提供服务，同时我们会保护你的个人信息安全。如果不同意，你将无法使用我们的产品和服务。",
                    termsLabel = "服务协议",
                    policyLabel = "基本功能隐私政策",
                    onTermsClick = onAgreementClick,
                    onPolicyClick = onPrivacyClick,
                    modifier = Modifier.padding(bottom = 24.dp)
                )
            },
            confirmButton = {
                Button(
                    onClick = {
                        showConfirmDialog.value = false
                        CoroutineScope(Dispatchers.Main).launch {
                            onDismiss()
                            onAgree()
                        }
                    }
                ) {
                    Text("同意并继续")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { exitApp(context) },
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = MaterialTheme.colorScheme.onSurface
                    )
                ) {
                    Text("不同意并退出")
                }
            }
        )
    }
}

@Composable
private fun PolicyText(
    fullText: String,
    termsLabel: String,
    policyLabel: String,
    onTermsClick: () -> Unit,
    onPolicyClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // For example, "A%sB%sC" splits into ["A", "B", "C"]. With fewer than two markers, parts[1] or
    // parts[2] throws. Text after a third marker is never appended.
    val parts = fullText.split("%s")
    val termsTag = "TERMS"
    val termsClickId = "terms"
    val policyTag = "POLICY"
    val policyClickId = "policy"
    val fullString = buildAnnotatedString {
        append(parts[0])
        // Only the tag is used when tapping. The item strings are attached but never read back.
        pushStringAnnotation(termsTag, termsClickId)
        withStyle(SpanStyle(
            color = MaterialTheme.colorScheme.primary,
            textDecoration = TextDecoration.Underline
        )) {
            append(termsLabel)
        }
        // Ends the annotation range right after the label, so only the label's characters resolve
        // to this tag.
        pop()
        append(parts[1])
        pushStringAnnotation(policyTag, policyClickId)
        withStyle(SpanStyle(
            color = MaterialTheme.colorScheme.primary,
            textDecoration = TextDecoration.Underline
        )) {
            append(policyLabel)
        }
        pop()
        append(parts[2])
    }

    // Filled by onTextLayout after each layout. A tap that arrives while it is still null is
    // ignored.
    val textLayoutResult = remember { mutableStateOf<TextLayoutResult?>(null) }
    // Transparent handle and background colors hide any selection highlight on this text.
    val customTextSelectionColors = TextSelectionColors(
        handleColor = Color.Transparent,
        backgroundColor = Color.Transparent
    )

    CompositionLocalProvider(LocalTextSelectionColors provides customTextSelectionColors) {
        BasicText(
            text = fullString,
            // Map a tap to the character offset and dispatch to the link annotated there
            modifier = modifier.pointerInput(Unit) {
                detectTapGestures { offset ->
                    textLayoutResult.value?.let { layout ->
                        val position = layout.getOffsetForPosition(offset)
                        // A zero-width range at the tap position returns the annotations that
                        // cover that character. The two label ranges never overlap, so at most one
                        // lookup matches.
                        fullString.getStringAnnotations(termsTag, position, position)
                            .firstOrNull()?.let {
                                onTermsClick()
                                // Returns from the tap lambda only, so the policy lookup is
                                // skipped once the terms link has handled the tap.
                                return@detectTapGestures
                            }
                        fullString.getStringAnnotations(policyTag, position, position)
                            .firstOrNull()?.let {
                                onPolicyClick()
                                return@detectTapGestures
                            }
                    }
                }
            },
            style = MaterialTheme.typography.bodyMedium.copy(
                color = MaterialTheme.colorScheme.onSurfaceVariant
            ),
            onTextLayout = { textLayoutResult.value = it }
        )
    }
}

/**
 * The safe cast makes finishAffinity run only when the context is an Activity. exitProcess(0)
 * always ends the process, whether or not that cast succeeded.
 */
private fun exitApp(context: Context) {
    val activity = context as? Activity
    activity?.finishAffinity()
    exitProcess(0)
}
