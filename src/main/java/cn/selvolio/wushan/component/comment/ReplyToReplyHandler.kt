/*
 * Callback for replying to a reply under one comment: it stores the chosen reply and its parent
 * comment in the caller's state holders, then sets the flag that shows the reply-to-reply sheet.
 */
package cn.selvolio.wushan.component.comment

import androidx.compose.runtime.MutableState

import cn.selvolio.wushan.model.Comment
import cn.selvolio.wushan.model.Reply

internal class ReplyToReplyHandler(
    private val comment: Comment,
    private val currentReplyForReply: MutableState<Reply?>,
    private val currentCommentForReplyReply: MutableState<Comment?>,
    private val showReplyReplySheet: MutableState<Boolean>
) : ((Reply) -> Unit) {
    override fun invoke(reply: Reply) {
        currentReplyForReply.value = reply
        currentCommentForReplyReply.value = comment
        showReplyReplySheet.value = true
    }
}
