/*
 * When launched, reads the current phone number from its state and calls SmsViewModel.send with
 * it, ignoring the scope argument.
 */
package cn.selvolio.wushan.ui.theme.screen.login

import androidx.compose.runtime.MutableState

import cn.selvolio.wushan.viewmodel.SmsViewModel

import kotlinx.coroutines.CoroutineScope

// Sends an SMS to the entered phone number.
internal class SendSmsTask(
    private val viewModel: SmsViewModel,
    private val phoneNumberState: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.send(phoneNumberState.value)
    }
}
