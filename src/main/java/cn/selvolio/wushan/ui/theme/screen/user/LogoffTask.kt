/*
 * Packages a logoff call as a suspend function of CoroutineScope that delegates to the user view
 * model.
 */
package cn.selvolio.wushan.ui.theme.screen.user

import cn.selvolio.wushan.viewmodel.UserViewModel

import kotlinx.coroutines.CoroutineScope

internal class LogoffTask(
    private val userViewModel: UserViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        userViewModel.logoff()
    }
}
