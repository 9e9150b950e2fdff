/*
 * A suspend function value for CoroutineScope.launch. It reads the job from the state when it
 * runs, not when it is created, and passes it to JobViewModel.save.
 */
package cn.selvolio.wushan.ui.theme.screen.job

import androidx.compose.runtime.MutableState

import cn.selvolio.wushan.model.Job
import cn.selvolio.wushan.viewmodel.JobViewModel

import kotlinx.coroutines.CoroutineScope

// Saves the job currently held in the screen's state.
internal class SaveJobTask(
    private val viewModel: JobViewModel,
    private val jobState: MutableState<Job>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.save(jobState.value)
    }
}
