/*
 * Applies reply events from the reply view model to comment-list state. An added or deleted reply
 * shifts the parent comment's reply count by one, and an added reply or a forced expand puts the
 * comment id into the shared expanded set. Adding an id that is already present leaves the set as
 * it was.
 */
package cn.selvolio.wushan.component.comment

import androidx.compose.runtime.snapshots.SnapshotStateSet

import cn.selvolio.wushan.viewmodel.CommentViewModel
import cn.selvolio.wushan.viewmodel.ReplyViewModel
import cn.selvolio.wushan.viewmodel.ReplyViewModel.ReplyEvent

import kotlinx.coroutines.flow.FlowCollector

internal class ReplyEventCollector(
    private val commentViewModel: CommentViewModel,
    private val expandedCommentIds: SnapshotStateSet<Long>,
    private val replyViewModel: ReplyViewModel
) : FlowCollector<ReplyEvent> {
    override suspend fun emit(event: ReplyEvent) {
        when (event) {
            is ReplyEvent.ReplyAdded -> {
                // 更新评论回复数
                commentViewModel.updateCommentReplyCount(
                    event.commentId,
                    1
                )
                // 自动展开评论
                expandedCommentIds.add(event.commentId)
            }

            is ReplyEvent.ReplyDeleted -> {
                // 更新评论回复数
                commentViewModel.updateCommentReplyCount(
                    event.commentId,
                    -1
                )
            }

            is ReplyEvent.ForceExpandComment -> {
                // 强制展开评论
                expandedCommentIds.add(event.commentId)
                // Unlike ReplyAdded, a forced expand also points the reply view model at this
                // comment, just as ToggleExpandHandler does when it expands.
                replyViewModel.setCurrentComment(event.commentId)
            }
        }
    }
}
