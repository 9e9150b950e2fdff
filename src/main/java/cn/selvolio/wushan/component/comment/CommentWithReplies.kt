/*
 * Draws the comment at the given index and, while its id is in the shared expanded set, the reply
 * list beneath it. Each click action is a handler object remembered per comment, so recompositions
 * reuse the same instance until its keys change. Reply and reply-to-reply actions only write the
 * chosen comment or reply into caller-owned MutableState holders and raise a sheet-visibility
 * flag. Expanding and collapsing go through the SnapshotStateSet, and any change to it recomposes
 * the readers below.
 */
package cn.selvolio.wushan.component.comment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateSet
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.selvolio.wushan.model.Comment
import cn.selvolio.wushan.model.Reply
import cn.selvolio.wushan.viewmodel.CommentViewModel
import cn.selvolio.wushan.viewmodel.ReplyViewModel

/**
 * 评论列表页的评论项渲染器
 *
 * 该函数负责渲染评论列表中的单个评论项，包括评论主体和展开时的回复列表。
 */
@Composable
fun CommentWithReplies(
    /** 评论项列表 */
    items: List<Comment>,
    /** 评论ViewModel，用于处理评论相关操作 */
    commentViewModel: CommentViewModel,
    /** 回复ViewModel，用于处理回复相关操作 */
    replyViewModel: ReplyViewModel,
    /** 展开的评论ID集合 */
    expandedCommentIds: SnapshotStateSet<Long>,
    /** 当前评论回复状态 */
    currentCommentForReply: MutableState<Comment?>,
    /** 回复弹窗状态 */
    showCommentReplySheet: MutableState<Boolean>,
    /** 当前用户ID */
    currentUserId: MutableState<Long?>,
    /** 当前回复回复状态 */
    currentReplyForReply: MutableState<Reply?>,
    /** 当前回复状态 */
    currentCommentForReplyReply: MutableState<Comment?>,
    /** 回复弹窗状态 */
    showReplyReplySheet: MutableState<Boolean>,
    /** 条目索引 */
    index: Int
) {
        // Throws if index is outside items, so the caller must pass an index that is valid for
        // this list.
        val comment = items[index]

        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            val likeHandler = remember(commentViewModel, comment) {
                LikeCommentHandler(commentViewModel, comment)
            }

            // Keyed only on comment, so the handler keeps the state holders it was first built
            // with even if other holder instances are passed later for the same comment.
            val commentReplyHandler = remember(comment) {
                ReplyCommentHandler(
                    comment,
                    currentCommentForReply,
                    showCommentReplySheet
                )
            }

            val deleteHandler = remember(commentViewModel, comment) {
                DeleteCommentHandler(commentViewModel, comment)
            }

            // The expanded set is not a key either; the handler keeps the set instance it captured
            // when first built for this comment and view model.
            val toggleExpandHandler = remember(comment, replyViewModel) {
                ToggleExpandHandler(
                    expandedCommentIds,
                    comment,
                    replyViewModel
                )
            }

            // Reading the snapshot set here subscribes this item, so an add or remove of this id
            // by ToggleExpandHandler, CollapseRepliesHandler or ReplyEventCollector recomposes it.
            val isExpanded = expandedCommentIds.contains(comment.id)
            // A comment whose replyLength has dropped to 0 reports no replies, for example after
            // ReplyEventCollector subtracts one for its last deleted reply.
            val hasReplies = comment.replyLength > 0

            CommentItem(
                comment = comment,
                onLikeClick = likeHandler,
                onReplyClick = commentReplyHandler,
                onLoadRepliesClick = toggleExpandHandler,
                onDeleteClick = deleteHandler,
                isLiked = commentViewModel.likeStatus[comment.id] == true,
                isExpanded = isExpanded,
                hasReplies = hasReplies,
                currentUserId = currentUserId.value,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
            )

            // Replies and their two handlers are composed only while expanded, so collapsing drops
            // the remembered handlers and the next expand builds new ones.
            if (expandedCommentIds.contains(comment.id)) {
                val collapseHandler = remember(comment) {
                    CollapseRepliesHandler(expandedCommentIds, comment)
                }

                val replyToReplyHandler = remember(comment) {
                    ReplyToReplyHandler(
                        comment,
                        currentReplyForReply,
                        currentCommentForReplyReply,
                        showReplyReplySheet
                    )
                }

                // The 55dp start padding indents the replies under the comment body, while the end
                // padding matches the comment's 16dp.
                ReplyList(
                    commentId = comment.id,
                    viewModel = replyViewModel,
                    onCollapseClick = collapseHandler,
                    onReplyToReplyClick = replyToReplyHandler,
                    currentUserId = currentUserId.value,
                    modifier = Modifier.padding(start = 55.dp, top = 8.dp, end = 16.dp, bottom = 8.dp)
                )
            }
        }
}
