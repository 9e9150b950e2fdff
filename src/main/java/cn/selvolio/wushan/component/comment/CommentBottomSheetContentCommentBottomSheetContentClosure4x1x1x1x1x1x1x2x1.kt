package cn.selvolio.wushan.component.comment

import androidx.compose.runtime.MutableState

import cn.selvolio.wushan.model.Comment

internal class CommentBottomSheetContentCommentBottomSheetContentClosure4x1x1x1x1x1x1x2x1(
    private val comment: Comment,
    private val currentCommentForReplyDelegate: MutableState<Comment?>,
    private val showCommentReplySheetDelegate: MutableState<Boolean>
) : (() -> Unit) {
    override fun invoke() {
        currentCommentForReplyDelegate.value = comment
        showCommentReplySheetDelegate.value = true
    }
}
