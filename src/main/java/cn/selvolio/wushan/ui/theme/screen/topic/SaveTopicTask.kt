/*
 * Variant with images. When launched it reads the current title and passes the parts, title,
 * already-encoded content and id, in that order, to TopicViewModel.save. The parts and content are
 * fixed when it is built.
 */
package cn.selvolio.wushan.ui.theme.screen.topic

import androidx.compose.runtime.MutableState
import cn.selvolio.wushan.viewmodel.TopicViewModel
import kotlinx.coroutines.CoroutineScope
import okhttp3.MultipartBody

/**
 * 保存帖子(有图片)
 */
internal class SaveTopicTask internal constructor(
    private val viewModel: TopicViewModel,
    private val parts: List<MultipartBody.Part>,
    private val encodedContent: String,
    private val id: Long,
    private val titleState: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.save(parts, titleState.value, encodedContent, id)
    }
}
