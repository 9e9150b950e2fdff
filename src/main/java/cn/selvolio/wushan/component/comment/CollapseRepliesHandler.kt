/*
 * Function object that collapses one comment's replies by removing its id from the shared
 * expanded-id set; an absent id leaves the set unchanged.
 */
package cn.selvolio.wushan.component.comment

import androidx.compose.runtime.snapshots.SnapshotStateSet

import cn.selvolio.wushan.model.Comment

internal class CollapseRepliesHandler(
    private val expandedCommentIds: SnapshotStateSet<Long>,
    private val comment: Comment
) : (() -> Unit) {
    override fun invoke() {
        expandedCommentIds.remove(comment.id)
    }
}
