/*
 * A click callback bound to one comment that toggles its like state through the comment view model
 * by id.
 */
package cn.selvolio.wushan.component.comment

import cn.selvolio.wushan.model.Comment
import cn.selvolio.wushan.viewmodel.CommentViewModel

// 点赞相关函数
internal class LikeCommentHandler(
    private val commentViewModel: CommentViewModel,
    private val comment: Comment
) : (() -> Unit) {
    override fun invoke() {
        commentViewModel.toggleLike(comment.id)
    }
}
