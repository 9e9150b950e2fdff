package cn.selvolio.wushan.component.comment

import androidx.compose.runtime.MutableState

import cn.selvolio.wushan.model.Comment
import cn.selvolio.wushan.model.Reply

internal class CommentBottomSheetContentCommentBottomSheetContentClosure4x1x1x1x1x1x1x6x1(
    private val comment: Comment,
    private val currentReplyForReplyDelegate: MutableState<Reply?>,
    private val currentCommentForReplyReplyDelegate: MutableState<Comment?>,
    private val showReplyReplySheetDelegate: MutableState<Boolean>
) : ((Reply) -> Unit) {
    override fun invoke(reply: Reply) {
        currentReplyForReplyDelegate.value = reply
        currentCommentForReplyReplyDelegate.value = comment
        showReplyReplySheetDelegate.value = true
    }
}
