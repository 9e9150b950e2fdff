package cn.selvolio.wushan.ui.theme.screen.topic

import cn.selvolio.wushan.model.Topic
import cn.selvolio.wushan.viewmodel.MyTopicViewModel

import kotlinx.coroutines.CoroutineScope

/**
 * 删除我的话题
 *
 * @param viewModel 我的话题视图模型
 * @param item 要删除的话题
 */
internal class MyTopicScreenMyTopicScreenClosure2x1x1x3x1x2x3x1x1x1(
    private val viewModel: MyTopicViewModel,
    private val item: Topic,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.deleteMyTopic(item.id)
    }
}
