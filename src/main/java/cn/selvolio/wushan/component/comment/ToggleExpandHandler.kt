/*
 * Flips one comment between expanded and collapsed by adding its id to or removing it from the
 * shared set.
 */
package cn.selvolio.wushan.component.comment

import androidx.compose.runtime.snapshots.SnapshotStateSet

import cn.selvolio.wushan.model.Comment
import cn.selvolio.wushan.viewmodel.ReplyViewModel

// 切换评论展开状态的函数
internal class ToggleExpandHandler(
    private val expandedCommentIds: SnapshotStateSet<Long>,
    private val comment: Comment,
    private val replyViewModel: ReplyViewModel
) : (() -> Unit) {
    override fun invoke() {
        if (expandedCommentIds.contains(comment.id)) {
            expandedCommentIds.remove(comment.id)
        } else {
            expandedCommentIds.add(comment.id)
            // Only the expand branch points the reply view model at this comment; collapsing
            // leaves its current comment unchanged.
            replyViewModel.setCurrentComment(comment.id)
        }
    }
}
