/*
 * Holds a view model and user parameters, and when invoked as a suspend function resets that
 * user's password through the view model.
 */
package cn.selvolio.wushan.ui.theme.screen.user

import cn.selvolio.wushan.model.UserParams
import cn.selvolio.wushan.viewmodel.UserViewModel

import kotlinx.coroutines.CoroutineScope

internal class ResetPasswordTask(
    private val viewModel: UserViewModel,
    private val user: UserParams
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.resetPassword(user)
    }
}
