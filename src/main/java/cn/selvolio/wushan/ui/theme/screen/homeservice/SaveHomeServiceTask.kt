/*
 * Wraps one save call on the home service view model as a suspend task that can be launched in a
 * coroutine scope.
 */
package cn.selvolio.wushan.ui.theme.screen.homeservice

import cn.selvolio.wushan.viewmodel.HomeServiceViewModel
import kotlinx.coroutines.CoroutineScope
import okhttp3.MultipartBody

// 在协程中保存发布的内容和图片
internal class SaveHomeServiceTask(
    private val viewModel: HomeServiceViewModel,
    private val parts: List<MultipartBody.Part>,
    private val encodedContent: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The third argument to save is always 0 here; its meaning is decided by the view model.
        viewModel.save(
            parts,
            encodedContent,
            0
        )
    }
}
