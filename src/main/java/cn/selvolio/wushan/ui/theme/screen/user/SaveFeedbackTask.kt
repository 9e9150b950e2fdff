/*
 * Sends the current feedback text, read from shared Compose state, with its multipart attachments
 * to the feedback view model when invoked; any exception is caught, clearing the loading flag and
 * toasting the message.
 */
package cn.selvolio.wushan.ui.theme.screen.user

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import cn.selvolio.wushan.viewmodel.FeedbackViewModel

import kotlinx.coroutines.CoroutineScope

import okhttp3.MultipartBody

internal class SaveFeedbackTask(
    private val viewModel: FeedbackViewModel,
    private val parts: List<MultipartBody.Part>,
    private val context: Context,
    private val content: MutableState<String>,
    private val isLoading: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            viewModel.save(content.value, parts)
        } catch (e: Exception) {
            // The loading flag is reset only on failure; on success this task leaves isLoading
            // unchanged.
            isLoading.value = false
            Toast.makeText(context, "提交异常: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
