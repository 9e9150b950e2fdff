/*
 * Opens the reply sheet for one comment: it stores the comment as the reply target in the caller's
 * holder, then sets the flag that shows the sheet.
 */
package cn.selvolio.wushan.component.comment

import androidx.compose.runtime.MutableState

import cn.selvolio.wushan.model.Comment

internal class ReplyCommentHandler(
    private val comment: Comment,
    private val currentCommentForReply: MutableState<Comment?>,
    private val showCommentReplySheet: MutableState<Boolean>
) : (() -> Unit) {
    override fun invoke() {
        currentCommentForReply.value = comment
        showCommentReplySheet.value = true
    }
}
