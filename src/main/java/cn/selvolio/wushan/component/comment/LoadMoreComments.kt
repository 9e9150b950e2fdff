/*
 * Decides from the visible items of a lazy list whether to request the next page of comments. The
 * flags and the list are fixed when the instance is built, so a new instance is needed to see
 * newer values.
 */
package cn.selvolio.wushan.component.comment

import androidx.compose.foundation.lazy.LazyListItemInfo

import cn.selvolio.wushan.model.Comment
import cn.selvolio.wushan.viewmodel.CommentViewModel

// 加载更多评论的逻辑
internal class LoadMoreComments(
    private val hasMore: Boolean,
    private val loadingMore: Boolean,
    private val comments: List<Comment>,
    private val commentViewModel: CommentViewModel
) : suspend (List<LazyListItemInfo>) -> Unit {
    override suspend operator fun invoke(it: List<LazyListItemInfo>) {
        // Triggers when the last visible index is within five of the end: with 20 comments, index
        // 15 or higher loads more, and with fewer than 5 comments any visible item does.
        if (it.isNotEmpty() &&
                    hasMore &&
                    !loadingMore &&
                    it.last().index >= comments.size - 5
                ) {
                    commentViewModel.loadMoreComments()
                }
    }
}
