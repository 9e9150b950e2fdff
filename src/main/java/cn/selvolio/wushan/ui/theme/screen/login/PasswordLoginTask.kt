package cn.selvolio.wushan.ui.theme.screen.login

import androidx.compose.runtime.MutableState

import cn.selvolio.wushan.model.User
import cn.selvolio.wushan.viewmodel.UserViewModel

import kotlinx.coroutines.CoroutineScope

// Logs in with the user currently held by the screen state.
internal class PasswordLoginTask(
    private val viewModel: UserViewModel,
    private val userInput: MutableState<User>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.login(userInput.value)
    }
}
