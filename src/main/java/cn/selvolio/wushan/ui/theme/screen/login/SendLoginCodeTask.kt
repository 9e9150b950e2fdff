/*
 * Coroutine body for launch that reads the phone number state when it runs and passes it to
 * SmsViewModel.send; the scope argument is unused.
 */
package cn.selvolio.wushan.ui.theme.screen.login

import androidx.compose.runtime.MutableState

import cn.selvolio.wushan.viewmodel.SmsViewModel

import kotlinx.coroutines.CoroutineScope

// Requests a verification code for the entered phone number.
internal class SendLoginCodeTask(
    private val viewModel: SmsViewModel,
    private val phoneNumberState: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.send(phoneNumberState.value)
    }
}
