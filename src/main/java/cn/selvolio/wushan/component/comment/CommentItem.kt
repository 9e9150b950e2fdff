/*
 * CommentItem and ReplyList both build their rows with the private CommentRow. A row holds an
 * avatar, a name, the content, a date line with a reply action and, for the user's own items, a
 * delete action, then an optional footer and a like toggle. CommentItem fills the footer with an
 * expand link. ReplyList reads one comment's replies and paging flags from ReplyViewModel by
 * comment id, and wires each row's like and delete back to it with that id. ActionText is the
 * small clickable label shared by both.
 */
package cn.selvolio.wushan.component.comment

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.selvolio.wushan.R
import cn.selvolio.wushan.model.Comment
import cn.selvolio.wushan.model.Reply
import cn.selvolio.wushan.ui.theme.GRAY1
import cn.selvolio.wushan.ui.theme.THEME
import cn.selvolio.wushan.viewmodel.ReplyViewModel
import coil3.compose.AsyncImage

// 单条评论：头像、昵称、内容、时间、回复 / 删除（仅自己的）、点赞，以及展开回复入口
@Composable
fun CommentItem(
    comment: Comment,
    onLikeClick: () -> Unit,
    onReplyClick: () -> Unit,
    onLoadRepliesClick: () -> Unit,
    onDeleteClick: () -> Unit,
    isLiked: Boolean,
    isExpanded: Boolean,
    hasReplies: Boolean,
    currentUserId: Long?,
    modifier: Modifier = Modifier
) {
    // Comments use a 40dp avatar and replies a 28dp one. A row counts as the user's own when
    // currentUserId equals the author id.
    CommentRow(
        comment.avatarUrl, comment.username, comment.content, comment.createDate, comment.likeCount, isLiked,
        currentUserId == comment.userId, onLikeClick, onReplyClick, onDeleteClick, 40.dp, modifier
    ) {
        // The link shows only while replies exist and the comment is collapsed. Its count comes
        // from comment.replyLength, not from loaded replies: 3 gives 展开3条回复.
        if (hasReplies && !isExpanded) {
            Text(
                text = "展开${comment.replyLength}条回复",
                color = Color.THEME,
                fontSize = 13.sp,
                modifier = Modifier.padding(top = 6.dp).clickable(onClick = onLoadRepliesClick)
            )
        }
    }
}

// 某条评论下展开的回复列表
@Composable
fun ReplyList(
    commentId: Long,
    viewModel: ReplyViewModel,
    onCollapseClick: () -> Unit,
    onReplyToReplyClick: (Reply) -> Unit,
    currentUserId: Long?,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The replies are read from the view model by comment id on each recomposition.
        viewModel.getReplies(commentId).forEach { reply ->
            CommentRow(
                reply.fromAvatar,
                if (reply.toUsername != null) "${reply.fromUsername} 回复 ${reply.toUsername}" else reply.fromUsername,
                reply.content, reply.createDate, reply.likeCount, false, currentUserId == reply.fromId,
                { viewModel.toggleLikeReply(commentId, reply.id) }, { onReplyToReplyClick(reply) },
                { viewModel.deleteReply(commentId, reply.id) }, 28.dp
            )
        }
        viewModel.getErrorState(commentId)?.let { Text(text = it, color = Color.Red, fontSize = 12.sp) }
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // During the first load or a load-more, a spinner replaces the load-more link, so that
            // link cannot be tapped again mid-load. The link appears only while more replies
            // exist, and the collapse link is always shown.
            if (viewModel.getLoadingState(commentId) || viewModel.getLoadingMoreState(commentId)) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
            } else if (viewModel.getHasMore(commentId)) {
                ActionText("加载更多回复", Color.THEME) { viewModel.loadMoreReplies(commentId) }
            }
            ActionText("收起回复", Color.THEME, onCollapseClick)
        }
    }
}

/**
 * Both the reply and like handlers are required, while footer defaults to empty; in this file only
 * CommentItem passes a footer. isLiked switches the heart's icon, tint and description together.
 */
@Composable
private fun CommentRow(
    avatar: String?, name: String, content: String, date: String, likeCount: Int, isLiked: Boolean, isOwn: Boolean,
    onLikeClick: () -> Unit, onReplyClick: () -> Unit, onDeleteClick: () -> Unit, avatarSize: Dp,
    modifier: Modifier = Modifier, footer: @Composable () -> Unit = {}
) {
    Row(modifier = modifier, verticalAlignment = Alignment.Top) {
        AsyncImage(
            model = avatar,
            contentDescription = "用户头像",
            modifier = Modifier.size(avatarSize).clip(CircleShape),
            placeholder = painterResource(id = R.drawable.avatar),
            error = painterResource(id = R.drawable.avatar),
            contentScale = ContentScale.Crop
        )
        Column(modifier = Modifier.weight(1f).padding(start = 10.dp)) {
            Text(text = name, color = Color.GRAY1, fontSize = 13.sp)
            Text(text = content, fontSize = 15.sp, modifier = Modifier.padding(vertical = 4.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                Text(text = date, color = Color.GRAY1, fontSize = 12.sp)
                ActionText("回复", Color.GRAY1, onReplyClick)
                if (isOwn) ActionText("删除", Color.GRAY1, onDeleteClick)
            }
            footer()
        }
        // The like area is a separate tap target from the row. The count shown is the likeCount
        // passed in, and it does not change locally on a tap.
        Row(modifier = Modifier.clickable(onClick = onLikeClick), verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = if (isLiked) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                contentDescription = if (isLiked) "取消点赞" else "点赞",
                tint = if (isLiked) Color.THEME else Color.GRAY1,
                modifier = Modifier.size(18.dp)
            )
            Text(text = "$likeCount", color = Color.GRAY1, fontSize = 12.sp, modifier = Modifier.padding(start = 2.dp))
        }
    }
}

@Composable
private fun ActionText(text: String, color: Color, onClick: () -> Unit) {
    // The whole label is the tap target, and its size is fixed at 12sp for every action.
    Text(text = text, color = color, fontSize = 12.sp, modifier = Modifier.clickable(onClick = onClick))
}
