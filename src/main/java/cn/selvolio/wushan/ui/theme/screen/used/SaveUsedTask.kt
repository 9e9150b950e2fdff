/*
 * Coroutine body that passes the image parts and the already-encoded content to
 * UsedViewModel.save, with a fixed 0 as the third argument; the scope is unused.
 */
package cn.selvolio.wushan.ui.theme.screen.used

import cn.selvolio.wushan.viewmodel.UsedViewModel
import kotlinx.coroutines.CoroutineScope
import okhttp3.MultipartBody

internal class SaveUsedTask(
    private val viewModel: UsedViewModel,
    private val parts: List<MultipartBody.Part>,
    private val encodedContent: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.save(parts, encodedContent, 0)
    }
}
