package cn.selvolio.wushan.ui.theme.screen.job

import androidx.compose.runtime.MutableState

import cn.selvolio.wushan.model.Job
import cn.selvolio.wushan.viewmodel.JobViewModel

import kotlinx.coroutines.CoroutineScope

// Saves the job currently held in the screen's state.
internal class PubJobScreenPubJobScreenClosure3x1x1x1x1(
    private val viewModel: JobViewModel,
    private val jobDelegate: MutableState<Job>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.save(jobDelegate.value)
    }
}
