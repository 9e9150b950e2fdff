/*
 * Coroutine body for launch that reads the phone number and the code from their states at the
 * moment it runs, then passes both, phone first, to SmsViewModel.check; the scope argument is
 * unused.
 */
package cn.selvolio.wushan.ui.theme.screen.login

import androidx.compose.runtime.MutableState

import cn.selvolio.wushan.viewmodel.SmsViewModel

import kotlinx.coroutines.CoroutineScope

// Checks the entered verification code against the phone number.
internal class CheckLoginCodeTask(
    private val viewModel: SmsViewModel,
    private val phoneNumberState: MutableState<String>,
    private val verificationCodeState: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.check(
            phoneNumberState.value,
            verificationCodeState.value
        )
    }
}
