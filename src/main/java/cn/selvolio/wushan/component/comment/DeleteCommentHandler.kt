/*
 * A click callback bound to one comment that asks the comment view model to delete it by id.
 */
package cn.selvolio.wushan.component.comment

import cn.selvolio.wushan.model.Comment
import cn.selvolio.wushan.viewmodel.CommentViewModel

internal class DeleteCommentHandler(
    private val commentViewModel: CommentViewModel,
    private val comment: Comment
) : (() -> Unit) {
    override fun invoke() {
        commentViewModel.deleteComment(comment.id)
    }
}
