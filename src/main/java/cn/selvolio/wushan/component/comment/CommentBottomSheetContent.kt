/*
 * The comment sheet is driven by two view models: CommentViewModel supplies the comment list,
 * paging flags and scroll and error signals, while ReplyViewModel posts replies and emits reply
 * events. Remembered local state holds the expanded comment ids, the current user id, and two
 * reply modes that are kept mutually exclusive, each remembering the comment (and for a nested
 * reply, the reply) being answered. The modes determine replyComment, replyTo and the input hint.
 * send then posts either a new comment or a reply, and leaves both modes. List rows are rendered
 * by CommentWithReplies, which receives these state holders.
 */
package cn.selvolio.wushan.component.comment

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.selvolio.wushan.model.Comment
import cn.selvolio.wushan.model.Reply
import cn.selvolio.wushan.ui.theme.GRAY1
import cn.selvolio.wushan.ui.theme.GRAY2
import cn.selvolio.wushan.ui.theme.THEME
import cn.selvolio.wushan.viewmodel.CommentViewModel
import cn.selvolio.wushan.viewmodel.ReplyViewModel
import kotlinx.coroutines.launch

// 评论弹窗内容：评论列表（可展开回复、滚动到底加载更多）和底部输入行（发评论或回复）
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommentBottomSheetContent(
    commentViewModel: CommentViewModel,
    onDismiss: () -> Unit,
    sheetState: SheetState,
    replyViewModel: ReplyViewModel,
    topId: Long
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    val comments = commentViewModel.comments
    val hasMore = commentViewModel.hasMore
    val loadingMore = commentViewModel.loadingMoreState
    // The expanded ids survive recomposition but not leaving composition. The same set is handed
    // to the rows and to the reply event collector.
    val expandedCommentIds = remember { mutableStateSetOf<Long>() }
    // This stays null until the first effect reads the id from the view model.
    val currentUserId = remember { mutableStateOf<Long?>(null) }
    // Replying to a comment uses currentCommentForReply with showCommentReplySheet. Replying to a
    // reply uses currentReplyForReply, its parent currentCommentForReplyReply and
    // showReplyReplySheet.
    val currentCommentForReply = remember { mutableStateOf<Comment?>(null) }
    val showCommentReplySheet = remember { mutableStateOf(false) }
    val currentReplyForReply = remember { mutableStateOf<Reply?>(null) }
    val currentCommentForReplyReply = remember { mutableStateOf<Comment?>(null) }
    val showReplyReplySheet = remember { mutableStateOf(false) }
    var input by remember { mutableStateOf("") }
    val focusRequester = remember { FocusRequester() }

    // This runs once each time the sheet enters composition, and it sets both user ids before
    // reading one back. collect suspends for as long as the sheet stays composed, so reply events
    // are handled only during that time.
    LaunchedEffect(Unit) {
        commentViewModel.setCurrentUserId(context)
        replyViewModel.setCurrentUserId(context)
        currentUserId.value = commentViewModel.getCurrentUserId()
        replyViewModel.replyEvent.collect(
            ReplyEventCollector(commentViewModel, expandedCommentIds, replyViewModel)
        )
    }
    // The effect restarts whenever hasMore or loadingMore changes, so LoadMoreComments is always
    // built with the current flags. snapshotFlow emits again each time the set of visible items
    // changes.
    LaunchedEffect(listState, hasMore, loadingMore) {
        val loadMore = LoadMoreComments(hasMore, loadingMore, comments, commentViewModel)
        snapshotFlow { listState.layoutInfo.visibleItemsInfo }.collect { loadMore(it) }
    }
    // The flag is reset after the scroll, so the next time it turns true the effect runs again.
    LaunchedEffect(commentViewModel.scrollToTopState) {
        if (commentViewModel.scrollToTopState) {
            listState.animateScrollToItem(0)
            commentViewModel.resetScrollToTop()
        }
    }
    // A toast appears only when the error changes to a new non-null value. The same text set twice
    // in a row does not toast again.
    LaunchedEffect(commentViewModel.errorState) {
        commentViewModel.errorState?.let { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
    }
    // 回复评论与回复某条回复互斥，以后点的为准
    LaunchedEffect(showCommentReplySheet.value) { if (showCommentReplySheet.value) showReplyReplySheet.value = false }
    // For example, if comment-reply mode is on and a reply's reply action is tapped,
    // showReplyReplySheet becomes true and this effect switches comment-reply mode off.
    LaunchedEffect(showReplyReplySheet.value) { if (showReplyReplySheet.value) showCommentReplySheet.value = false }

    // 回复时挂在哪条评论下、回复的是哪条回复
    val replyComment = when {
        // Nested-reply mode is checked first, so if both flags are true for a frame before the
        // effects clear one, the nested reply wins.
        showReplyReplySheet.value -> currentCommentForReplyReply.value
        showCommentReplySheet.value -> currentCommentForReply.value
        else -> null
    }
    // replyTo is set only in nested mode, so a leftover currentReplyForReply is ignored in comment
    // mode.
    val replyTo = if (showReplyReplySheet.value) currentReplyForReply.value else null
    // For example, replying to a reply whose fromUsername is abc shows "回复 @abc".
    val hint = when {
        replyTo != null -> "回复 @${replyTo.fromUsername}"
        replyComment != null -> "回复 @${replyComment.username}"
        else -> "说点什么..."
    }
    // Focus is requested on entering a reply mode or on changing its target. Leaving reply mode
    // makes no focus call here.
    LaunchedEffect(replyComment, replyTo) { if (replyComment != null) focusRequester.requestFocus() }
    // Only the flags are cleared. The stored comment and reply stay, but they are ignored because
    // replyComment and replyTo are derived from the flags.
    val cancelReply = {
        showCommentReplySheet.value = false
        showReplyReplySheet.value = false
    }
    // The lambda is rebuilt on every recomposition, so it sees the current input and reply mode.
    // The button is enabled only for non-blank input, so the trimmed text it sends is never empty.
    val send = {
        val text = input.trim()
        if (replyComment == null) {
            commentViewModel.postComment(text)
        } else {
            // A nested reply is addressed to the reply's author and carries the reply id; a
            // comment reply is addressed to the comment's author and carries no reply id.
            replyViewModel.replyTarget = if (replyTo != null) ReplyViewModel.ReplyTarget(replyTo.fromId, replyTo.fromUsername, replyTo.id)
            else ReplyViewModel.ReplyTarget(replyComment.userId, replyComment.username)
            // Every reply is posted under replyComment.id with topId, including replies to a
            // reply.
            replyViewModel.postReply(text, topId, replyComment.id)
        }
        input = ""
        cancelReply()
    }

    // imePadding keeps the input row above the soft keyboard.
    Column(modifier = Modifier.fillMaxSize().imePadding()) {
        Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp), contentAlignment = Alignment.Center) {
            Text(text = "${commentViewModel.getCommentCount()}条评论", fontSize = 16.sp, fontWeight = FontWeight.Bold)
            IconButton(
                onClick = { scope.launch { sheetState.hide() }.invokeOnCompletion { onDismiss() } },
                modifier = Modifier.align(Alignment.CenterEnd)
            ) {
                Icon(Icons.Default.Close, contentDescription = "关闭")
            }
        }
        Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            when {
                // The spinner shows only while the first load runs on an empty list. Once comments
                // exist, the list is shown even while loading.
                comments.isEmpty() && commentViewModel.loadingState -> CircularProgressIndicator(color = Color.THEME)
                // When the list is empty, a load error replaces the default empty message.
                comments.isEmpty() -> Text(text = commentViewModel.errorState ?: "暂无评论，快来抢沙发吧", color = Color.GRAY1)
                else -> LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
                    items(
                        count = comments.size,
                        key = CommentItemsKey(
                            { (it as Comment).id }, comments
                        ),
                        contentType = CommentItemsContentType(
                            CommentItemsNoContentType, comments
                        )
                    ) { index ->
                        CommentWithReplies(
                            comments, commentViewModel, replyViewModel, expandedCommentIds, currentCommentForReply,
                            showCommentReplySheet, currentUserId, currentReplyForReply, currentCommentForReplyReply,
                            showReplyReplySheet, index
                        )
                    }
                    // The footer item shows a spinner while more comments load, the end text when
                    // none are left, and nothing while more exist but are not yet loading.
                    item {
                        Box(modifier = Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
                            if (loadingMore) CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                            else if (!hasMore) Text(text = "没有更多评论了", color = Color.GRAY1, fontSize = 12.sp)
                        }
                    }
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth().background(Color.GRAY2).padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            TextField(
                value = input,
                onValueChange = { input = it },
                placeholder = { Text(text = hint) },
                modifier = Modifier.weight(1f).focusRequester(focusRequester),
                maxLines = 4,
                trailingIcon = if (replyComment == null) null else {
                    { IconButton(onClick = cancelReply) { Icon(Icons.Default.Close, contentDescription = "取消回复") } }
                },
                shape = RoundedCornerShape(20.dp),
                colors = TextFieldDefaults.colors(
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent
                )
            )
            TextButton(
                onClick = send,
                enabled = input.isNotBlank() && !commentViewModel.postingComment && !replyViewModel.postingReply
            ) {
                // The label colour follows only the input, so it stays theme-coloured while a post
                // in flight disables the button.
                Text(text = "发送", color = if (input.isNotBlank()) Color.THEME else Color.GRAY1)
            }
        }
    }
}
