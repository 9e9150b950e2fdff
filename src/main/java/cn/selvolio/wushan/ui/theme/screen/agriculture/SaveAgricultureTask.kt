/*
 * Coroutine body that passes ready-made multipart parts and already-encoded content to the
 * agriculture view model's save; no encoding happens here.
 */
package cn.selvolio.wushan.ui.theme.screen.agriculture

import cn.selvolio.wushan.viewmodel.AgricultureViewModel
import kotlinx.coroutines.CoroutineScope
import okhttp3.MultipartBody

internal class SaveAgricultureTask(
    private val viewModel: AgricultureViewModel,
    private val parts: List<MultipartBody.Part>,
    private val encodedContent: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.save(parts, encodedContent)
    }
}
