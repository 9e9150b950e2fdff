/*
 * Shows one topic's detail page: a back button, the author's info, cover images and body text, and
 * a bottom entry bar that opens a comment sheet. TopicDetailScreen gets four view models and, when
 * it enters composition, asks TopicViewModel to load the topic, tells CommentViewModel which topic
 * is current and, for a nonzero msgId, marks that message as read. TopicContent draws whichever
 * NetworkResult state it is given. BottomCommentEntry shows the count from CommentViewModel, and
 * tapping it sets a local flag that shows a ModalBottomSheet hosting CommentBottomSheetContent,
 * which gets the same comment and reply view models.
 */
package cn.selvolio.wushan.ui.theme.screen.topic

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import cn.selvolio.wushan.R
import cn.selvolio.wushan.component.ImagePager
import cn.selvolio.wushan.component.PersonInfo
import cn.selvolio.wushan.component.comment.CommentBottomSheetContent
import cn.selvolio.wushan.model.Topic
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.viewmodel.CommentViewModel
import cn.selvolio.wushan.viewmodel.ReplyViewModel
import cn.selvolio.wushan.viewmodel.TopicMessageViewModel
import cn.selvolio.wushan.viewmodel.TopicViewModel

/**
 * The opt-in covers the experimental Material 3 bottom sheet API. initialShowBottomSheet lets a
 * caller open straight into the comments, and msgId is 0 when there is no message to mark as read.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopicDetailScreen(
    navController: NavHostController,
    id: Long,
    initialShowBottomSheet: Boolean = false,
    msgId: Long
) {
    // 使用viewModel()获取ViewModel实例而不是直接创建
    val topicViewModel: TopicViewModel = viewModel()
    val commentViewModel: CommentViewModel = viewModel()
    val replyViewModel:ReplyViewModel = viewModel()
    val topicMessageViewModel: TopicMessageViewModel = viewModel()

    // The current topic state is handed unchanged to TopicContent, which decides what to draw for
    // it.
    val topicState = topicViewModel.topicState.value
    // Because remember has no key, initialShowBottomSheet is read only on first composition; later
    // changes to that argument do not reopen or close the sheet.
    var showBottomSheet by remember { mutableStateOf(initialShowBottomSheet) }
    val sheetState = rememberModalBottomSheetState()
    
    // Keyed on id, this effect runs again when the screen is shown for a different topic, and it
    // is cancelled if the screen leaves composition.
    LaunchedEffect(id) {
        // 每次进入详情页时设置当前话题
        commentViewModel.setCurrentTopic(id)
    }
    
    LaunchedEffect(key1 = id) {
        topicViewModel.select(id)
    }

    // The effect is composed only while msgId is nonzero, so a value of 0 never triggers
    // updateReading.
    if(msgId !=0L){
        LaunchedEffect(key1 = msgId) {
            topicMessageViewModel.updateReading(id,msgId)
        }
    }
    
    Box(modifier = Modifier
        .fillMaxSize(),
        contentAlignment = Alignment.TopStart) {
        Scaffold(
            topBar = {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 10.dp, end = 10.dp)
                        .height(40.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    // Going back simply pops this destination off the navigation back stack.
                    IconButton(
                        onClick = {
                            navController.popBackStack()
                        }, Modifier.size(24.dp)
                    ) {
                        Icon(
                            painterResource(R.drawable.arrow_back),
                            contentDescription = "Search",
                        )
                    }
                }
            },
            bottomBar = {
                // 底部评论入口栏
                BottomCommentEntry(
                    commentCount = commentViewModel.getCommentCount(),
                    onClick = { showBottomSheet = true }
                )
            }
        ) { innerPadding ->
            TopicContent(topicState=topicState, modifier = Modifier.padding(innerPadding))
        }

        // 底部评论弹窗
        if (showBottomSheet) {
            // Both onDismissRequest and the content's onDismiss clear the same flag, which removes
            // the sheet from composition. sheetState is shared with the content so it can drive
            // the sheet itself.
            ModalBottomSheet(
                onDismissRequest = { showBottomSheet = false },
                modifier = Modifier.fillMaxHeight(),
                sheetState = sheetState,
                containerColor = Color.White,
                scrimColor = Color.Black.copy(alpha = 0.5f)
            ) {
                // The topic id is passed as topId so the sheet works on the comments of the topic
                // shown above it.
                CommentBottomSheetContent(
                    commentViewModel = commentViewModel,
                    onDismiss = { showBottomSheet = false },
                    sheetState = sheetState,
                    replyViewModel = replyViewModel,
                    topId = id
                )
            }
        }
    }
}

/**
 * Draws the topic as a single lazy item whose content depends on the NetworkResult case: a
 * spinner, the topic itself, or an error message.
 */
@Composable
fun TopicContent(topicState: NetworkResult<Topic>,modifier: Modifier = Modifier) {
    val lazyListState = rememberLazyListState()
    
    LazyColumn(
        modifier = modifier
            .fillMaxWidth(),
        state = lazyListState
    ) {
        // Everything sits in one item, so the LazyColumn only makes the whole block scrollable and
        // does not recycle parts of it.
        item {
            when (topicState) {
                is NetworkResult.Loading -> {
                    // 加载中状态
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(200.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator()
                    }
                }

                is NetworkResult.Success -> {
                    // The smart cast to Success gives direct access to the loaded Topic.
                    val topic = topicState.data
                    Column(
                        modifier = Modifier
                    ) {
                        PersonInfo(topic.username, topic.avatarUrl, topic.createDate)

                        // coverUrl holds several URLs joined by semicolons. For example
                        // "a.jpg;b.jpg" gives two pages, while "a.jpg;" gives ["a.jpg", ""] with
                        // an empty second entry, because split keeps trailing empty parts.
                        if(!topic.coverUrl.isNullOrEmpty()){
                            ImagePager(topic.coverUrl.split(";"),280.dp, modifier = Modifier.fillMaxWidth()
                            )
                        }
                        Column(
                            modifier = Modifier
                                .padding(start = 15.dp, end = 15.dp, top = 10.dp, bottom = 0.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Text shows the html field as a literal string, so any markup in it
                            // appears as characters rather than being rendered.
                            Text(text = topic.html)
                        }
                    }
                }

                is NetworkResult.Error -> {
                    // 错误状态
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(200.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(text = "加载失败，请重试")
                    }
                }
            }
        }
    }
}

/**
 * Draws a 72dp white bar with a 48dp pill inside it. The 24dp corner radius is half the pill's
 * height, which gives it fully round ends.
 */
@Composable
fun BottomCommentEntry(
    commentCount: Int,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(72.dp)
            .background(Color.White)
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        // clickable comes after clip, so the ripple stays inside the rounded shape. It also comes
        // before the horizontal padding, so the whole pill responds to taps.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(Color(0xFFF0F0F0))
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // 水平布局，左侧文字，右侧评论数量
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = "说点什么...",
                    color = Color(0xFF999999),
                    fontSize = 16.sp
                )
                
                // The weighted spacer takes up the remaining width and pushes the count to the
                // right end of the pill.
                Spacer(modifier = Modifier.weight(1f))
                
                // The number appears only for a positive count, so for zero comments only the
                // placeholder text shows.
                if (commentCount > 0) {
                    Text(
                        text = "$commentCount",
                        color = Color(0xFF999999),
                        fontSize = 14.sp
                    )
                }
            }
        }
    }
}
