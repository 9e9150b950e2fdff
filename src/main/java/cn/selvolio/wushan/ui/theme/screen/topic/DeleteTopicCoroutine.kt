package cn.selvolio.wushan.ui.theme.screen.topic

import cn.selvolio.wushan.model.Topic
import cn.selvolio.wushan.viewmodel.MyTopicViewModel

/**
 * 删除我的话题
 *
 * @param viewModel 我的话题视图模型
 * @param item 要删除的话题
 */
internal suspend fun deleteTopicCoroutine(
    viewModel: MyTopicViewModel,
    item: Topic,
) {
    viewModel.deleteMyTopic(item.id)
}
