/*
 * Coroutine body that, when launched, reads the title from its state and calls
 * TopicViewModel.saveNoImg with the title, the already-encoded content and the id. Only the title
 * is read late.
 */
package cn.selvolio.wushan.ui.theme.screen.topic

import androidx.compose.runtime.MutableState
import cn.selvolio.wushan.viewmodel.TopicViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * 保存帖子(无图片)
 */
internal class SaveTopicNoImgTask internal constructor(
    private val viewModel: TopicViewModel,
    private val encodedContent: String,
    private val id: Long,
    private val titleState: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.saveNoImg(titleState.value, encodedContent, id)
    }
}
