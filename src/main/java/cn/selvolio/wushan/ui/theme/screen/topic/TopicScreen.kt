/*
 * Shows a paged, single-column list of topics for one group, where each row is a card that opens a
 * detail route when tapped. The screen sends groupId and isLike to the view model, then collects
 * the model's topicPager as lazy paging items and hands them to PagingList, which draws each entry
 * through the itemContent lambda. A null entry is drawn as a fixed-height loading row. A loaded
 * topic shows its comment count, title, author avatar and name, and, for type 1 only, a cover
 * thumbnail.
 */
package cn.selvolio.wushan.ui.theme.screen.topic

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChatBubble
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import cn.selvolio.wushan.R
import cn.selvolio.wushan.component.refresh.PagingList
import cn.selvolio.wushan.model.Topic
import cn.selvolio.wushan.ui.theme.GRAY2
import cn.selvolio.wushan.ui.theme.THEME
import cn.selvolio.wushan.viewmodel.TopicViewModel
import coil3.compose.AsyncImage

/**
 * The viewModel default is resolved from the current composition's owner, so callers usually pass
 * only navController, groupId and isLike.
 */
@Composable
fun TopicScreen(
    viewModel: TopicViewModel = viewModel(),
    navController: NavHostController,
    groupId: Long,
    isLike: Int
) {

    // The effect is keyed on groupId alone, so it runs again when groupId changes but not when
    // only isLike changes. A new isLike with the same groupId is not pushed to the view model.
    LaunchedEffect(groupId) {
        viewModel.updateQueryParams(groupId, isLike)
    }

    // Collecting inside composition means new pages and load-state changes trigger recomposition
    // of the list below.
    val pagingItems: LazyPagingItems<Topic> = viewModel.topicPager.collectAsLazyPagingItems()

    // Fixed(1) gives a single column, so the staggered grid behaves as a plain vertical list of
    // cards.
    PagingList(
        lazyPagingItems = pagingItems,
        staggeredGridColumns = StaggeredGridCells.Fixed(1),
        emptyContent = ComposableSingletonsTopicScreenKt.emptyState,
        itemContent = { item: Topic? ->
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .drawBehind {
                        // 定义下划线的参数
                        val strokeWidth = 1.dp.toPx()
                        // drawBehind comes first in the modifier chain, so size is the card's full
                        // outer box, including the 2dp padding. The divider therefore runs along
                        // the very bottom edge at full width.
                        val y = size.height
                        drawLine(
                            color = GRAY2,
                            start = Offset(0f, y),
                            end = Offset(size.width, y),
                            strokeWidth = strokeWidth
                        )
                    }
                    .padding(2.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Color.White)
                    .clickable {
                        // A tapped null placeholder does nothing. A loaded topic with id 42
                        // navigates to "topicDetailScreen/42/0/false", where the last two route
                        // segments are always fixed.
                        item?.let {
                            navController.navigate("topicDetailScreen/${item.id}/0/false")
                        }
                    }
            ) {
                // Paging supplies null for positions whose data has not loaded yet. These rows get
                // a fixed 60dp height instead of real content.
                if (item == null) {
                    Box(
                        modifier = Modifier
                            .padding(horizontal = 10.dp, vertical = 15.dp)
                            .height(60.dp)
                            .fillMaxWidth(),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = "加载中...",
                        )
                    }
                } else {
                    Row(
                        modifier = Modifier
                            .padding(horizontal = 10.dp, vertical = 15.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // This narrow left column stacks the chat icon above the comment count,
                        // centred on each other.
                        Column(
                            verticalArrangement = Arrangement.Top, // 图标和描述文字垂直排列
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Icon(
                                imageVector = Icons.Default.ChatBubble,
                                contentDescription = "会话图标",
                                modifier = Modifier
                                    .size(20.dp) // 设置图标的大小
                                    .padding(top = 3.dp),
                                tint = Color.THEME
                            )
                            Text(
                                text = item.commentCount.toString(),
                                color = Color.Gray,
                                fontSize = 12.sp
                            )
                        }
                        // weight(1f) gives this column whatever width remains after the icon
                        // column and the optional cover. A long title then wraps instead of
                        // pushing the cover out of the row.
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .padding(start = 10.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = item.title,
                                modifier = Modifier.padding(bottom = 8.dp)
                            )
                            Row(
                                modifier = Modifier,
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // The avatar is cropped into a 20dp circle, and the drawable
                                // placeholder is shown while the URL loads.
                                AsyncImage(
                                    model = item.avatarUrl,
                                    contentDescription = "用户头像",
                                    modifier = Modifier
                                        .size(20.dp)
                                        .clip(CircleShape),
                                    placeholder = painterResource(id = R.drawable.placeholder_water_fall),
                                    contentScale = ContentScale.Crop
                                )

                                // The author name sits 5dp to the right of the avatar and is
                                // vertically centred with it by the enclosing Row.
                                Text(
                                    text = item.username,
                                    modifier = Modifier.padding(start = 5.dp),
                                    color = Color.Gray,
                                    fontSize = 12.sp
                                )
                            }

                        }

                        // Only topics with type 1 get a cover. coverUrl is treated as a
                        // semicolon-separated list, and only its first entry is loaded, so
                        // "a.jpg;b.jpg" shows "a.jpg". With no semicolon, the whole string is
                        // used. Padding is applied before clip, so the 10dp start gap falls inside
                        // the 120dp width and leaves a 110 by 60dp image.
                        if (item.type == 1) {
                            AsyncImage(
                                model = item.coverUrl.split(";")[0],
                                contentDescription = "封面图片",
                                modifier = Modifier
                                    .width(120.dp)
                                    .height(60.dp)
                                    .padding(start = 10.dp)
                                    .clip(RoundedCornerShape(2.dp)),
                                placeholder = painterResource(id = R.drawable.placeholder_water_fall),
                                contentScale = ContentScale.Crop
                            )
                        }
                    }
                }
            }
        }
    )
}
