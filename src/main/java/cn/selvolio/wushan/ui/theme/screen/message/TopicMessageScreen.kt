/*
 * Shows a full-screen list of topic messages that pages in from the view model's pager, under a
 * top bar with a back arrow and a centered title. The pager flow is collected into lazy paging
 * items, which PagingList renders in a single-column staggered grid that shares one remembered
 * grid state. Each non-null entry is copied into a TopicMessageItem and drawn by
 * TopicMessageListItem. Tapping an entry navigates to the topic detail route built from the
 * message's topic id and its own id. The content window insets are set to zero, so innerPadding
 * reflects only the top bar.
 */
package cn.selvolio.wushan.ui.theme.screen.message

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import cn.selvolio.wushan.component.refresh.PagingList
import cn.selvolio.wushan.component.TopicMessageListItem
import cn.selvolio.wushan.model.TopicMessageItem
import cn.selvolio.wushan.ui.theme.GRAY2
import cn.selvolio.wushan.viewmodel.TopicMessageViewModel

@Composable
fun TopicMessageScreen(
    navController: NavHostController,
    viewModel: TopicMessageViewModel = viewModel(),
) {
    // Remembered across recompositions and passed to PagingList, so the grid keeps its scroll
    // position when the screen recomposes as new pages arrive.
    val state = rememberLazyStaggeredGridState()
    val scope = rememberCoroutineScope()
    // Collecting the pager here turns each loaded page into state, so every load or refresh
    // recomposes the list with the current snapshot of items.
    val listItems = viewModel.topicMessagePager.collectAsLazyPagingItems()
    Scaffold(
        topBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 10.dp, end = 10.dp)
                    .height(40.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Clicking the arrow pops the back stack, which returns to whichever destination
                // opened this screen.
                Image(imageVector = Icons.Default.ArrowBackIosNew,
                    contentDescription = "",
                    modifier = Modifier.clickable {
                        navController.popBackStack()
                    })
                Text(text = "话题消息")
                // Invisible placeholder that keeps the title centered
                Text(
                    text = "占位",
                    modifier = Modifier.alpha(0f)
                )
            }
        }, contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // While the list has no items, emptyContent shows the loading item in its place.
            // StaggeredGridCells.Fixed(1) gives a single column, so the staggered grid behaves as
            // a plain vertical list.
            PagingList(
                lazyPagingItems = listItems,
                emptyContent = {
                    PagingListLoadingItem()
                },
                itemContent = { message ->
                    Column(
                        modifier = Modifier
                            .drawBehind {
                                // Divider line along the bottom edge
                                drawLine(
                                    color = GRAY2,
                                    start = Offset(0f, size.height),
                                    end = Offset(size.width, size.height),
                                    strokeWidth = 1.dp.toPx()
                                )
                            }
                            .padding(2.dp)
                            .clip(RoundedCornerShape(2.dp))
                            .background(Color.White),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // A lazy paging item can be null, for example a placeholder that has not
                        // loaded yet. In that case the wrapper Column still draws its bottom
                        // divider but shows no message content.
                        if (message != null) {
                            // Copies avatarUrl, username, content, createDate and reading into the
                            // display model. The route places topicId before id, followed by a
                            // literal true segment. For example, topicId 12 and id 34 produce
                            // "topicDetailScreen/12/34/true".
                            TopicMessageListItem(
                                item = TopicMessageItem(
                                    avatar = message.avatarUrl,
                                    nickname = message.username,
                                    content = message.content,
                                    date = message.createDate,
                                    reading = message.reading
                                ),
                                onItemClick =
                                {
                                    navController.navigate("topicDetailScreen/${message.topicId}/${message.id}/true")
                                }
                            )
                        }
                    }
                },
                staggeredGridColumns = StaggeredGridCells.Fixed(1),
                staggeredGridState = state
            )
        }
    }
}
