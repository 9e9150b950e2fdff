/*
 * Shows a paged, single-column list of topics from MyTopicViewModel, where tapping a row opens a
 * detail route and each row's menu offers a delete action. The view model's topicPager is
 * collected into lazy paging items and drawn through PagingList, which also gets an empty-state
 * slot. The view model's topicState is read on every composition to toast the delete outcome and,
 * on success, to refresh the list. The menu runs deleteTopicCoroutine on the screen's coroutine
 * scope, and the screen itself sees an outcome only by reading topicState.
 */
package cn.selvolio.wushan.ui.theme.screen.topic

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material.icons.filled.ChatBubble
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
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
import androidx.paging.compose.collectAsLazyPagingItems
import cn.selvolio.wushan.R
import cn.selvolio.wushan.component.ShowToast
import cn.selvolio.wushan.component.refresh.PagingList
import cn.selvolio.wushan.model.Topic
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.ui.theme.GRAY2
import cn.selvolio.wushan.ui.theme.THEME
import cn.selvolio.wushan.viewmodel.MyTopicViewModel
import coil3.compose.AsyncImage
import kotlinx.coroutines.launch

/**
 * The view model defaults to the one scoped to the current ViewModelStoreOwner, so recompositions
 * and the delete coroutine all share the same instance and its topicState.
 */
@Composable
fun MyTopicScreen(viewModel: MyTopicViewModel = viewModel(), navController: NavHostController) {
  // Collecting here ties the paging items to this composition, and the same object is later
  // refreshed after a successful delete.
  val topicList = viewModel.topicPager.collectAsLazyPagingItems()

  // Reading .value during composition subscribes the screen, so any new delete result recomposes
  // it and re-runs the when below.
  val deleteResult = viewModel.topicState.value

  // The scope is cancelled when the screen leaves composition, which also cancels a delete still
  // in flight from the row menu.
  val scope = rememberCoroutineScope()

  // Loading draws nothing, so toasts appear only once topicState holds a Success or an Error.
  when (deleteResult) {
    is NetworkResult.Loading -> {}
    is NetworkResult.Success -> {
      // The toast is called inside composition, so it is issued again on each recomposition while
      // the state stays Success.
      ShowToast("删除成功")
      // Keyed on the result object, the refresh runs once per new Success value and is not
      // repeated by recompositions that keep the same value.
      LaunchedEffect(deleteResult) { topicList.refresh() }
    }
    is NetworkResult.Error -> {
      ShowToast("删除失败")
    }
  }

  // Zero content insets mean the scaffold adds no system-bar padding, so innerPadding only makes
  // room for the top bar.
  Scaffold(
      topBar = {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 10.dp, end = 10.dp).height(40.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically) {
              // Tapping the back arrow pops this screen off the navigation stack.
              Image(
                  imageVector = Icons.Filled.ArrowBackIosNew,
                  modifier =
                      Modifier.clickable {
                        navController.popBackStack()
                      },
                  contentDescription = "")
              Text("我的话题")
              // The invisible copy of a text takes up the same width as a visible one, so
              // SpaceBetween keeps the title in the middle, with the arrow on one side and this on
              // the other.
              Text("占位", modifier = Modifier.alpha(0.0f))
            }
      },
      contentWindowInsets = WindowInsets(0, 0, 0, 0)) { innerPadding ->
        Column(
            modifier =
                Modifier.fillMaxSize()
                    .padding(innerPadding)
                    .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
              // Fixed(1) columns make the staggered grid act as a plain vertical list, and each
              // item may be null while its page is still loading.
              PagingList(
                  lazyPagingItems = topicList,
                  emptyContent = ComposableSingletonsMyTopicScreenKt.emptyState,
                  itemContent = { topic ->
                    val showMenu = remember { mutableStateOf(false) }
                    Column(
                        modifier =
                            Modifier
                                .drawBehind {
                                          // bottom divider line
                                          val borderSize = 1.dp.toPx()
                                          // The divider is drawn before padding is applied, so it
                                          // spans the item's full width along its bottom edge, at
                                          // y = size.height.
                                          val color = GRAY2
                                          drawLine(
                                              color = color,
                                              start = Offset(x = 0f, y = size.height),
                                              end = Offset(x = size.width, y = size.height),
                                              strokeWidth = borderSize)
                                        }
                                .padding(2.dp)
                                .clip(RoundedCornerShape(2.dp))
                                .background(Color.White)
                                .clickable {
                                  // Navigation only happens when both the item and its id are
                                  // non-null, so a placeholder row does nothing when tapped.
                                  topic?.id?.let {
                                    navController.navigate("topicDetailScreen/${topic.id}/0/false")
                                  }
                                },
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start) {
                          // A null topic is a slot whose page has not loaded yet, and it gets a
                          // fixed 60dp row with loading text instead of content.
                          if (topic == null) {
                            Box(
                                modifier =
                                    Modifier.padding(horizontal = 10.dp, vertical = 15.dp)
                                        .height(60.dp)
                                        .fillMaxWidth(),
                                contentAlignment = Alignment.TopStart) {
                                  Text("加载中...")
                                }
                          } else {
                            Row(
                                modifier =
                                    Modifier.padding(horizontal = 10.dp, vertical = 15.dp)
                                        .fillMaxWidth(),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top) {
                                  // The left column stacks the chat icon over the topic's comment
                                  // count, centred horizontally.
                                  Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    Icon(
                                        imageVector = Icons.Default.ChatBubble,
                                        contentDescription = "会话图标",
                                        modifier = Modifier.size(20.dp).padding(top = 3.dp),
                                        tint = Color.THEME)
                                    Text(
                                        text = topic.commentCount.toString(),
                                        color = Color.Gray,
                                        fontSize = 12.sp)
                                  }
                                  // 右侧文本内容
                                  Column(modifier = Modifier.weight(1f).padding(start = 10.dp)) {
                                    // The title column takes weight 1f, so it gets all the width
                                    // left after the count column and the optional cover image.
                                    Text(text = topic.title, modifier = Modifier.padding(bottom = 8.dp))

                                    Row(
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.CenterVertically) {
                                          // The avatar is cropped into a 20dp circle, with the
                                          // waterfall placeholder drawable shown until the URL
                                          // loads.
                                          AsyncImage(
                                              model = topic.avatarUrl,
                                              contentDescription = "用户头像",
                                              modifier =
                                                  Modifier.size(20.dp)
                                                      .clip(CircleShape),
                                              placeholder = painterResource(R.drawable.placeholder_water_fall),
                                              contentScale = ContentScale.Crop)

                                          Text(
                                              text = topic.username,
                                              modifier = Modifier.padding(start = 5.dp),
                                              color = Color.Gray,
                                              fontSize = 12.sp)
                                        }
                                  }
                                  // 封面图片
                                  if(topic.type == 1) {
                                    // coverUrl holds URLs separated by semicolons, and only the
                                    // first is shown; for example "a.jpg;b.jpg" shows a.jpg. The
                                    // cover appears only when topic.type is 1.
                                    AsyncImage(
                                        model = topic.coverUrl.split(";")[0],
                                        contentDescription = "封面图片",
                                        modifier =
                                            Modifier.width(120.dp)
                                                .height(60.dp)
                                                .padding(start = 10.dp)
                                                .clip(RoundedCornerShape(2.dp)),
                                        placeholder = painterResource(R.drawable.placeholder_water_fall),
                                        contentScale = ContentScale.Crop)
                                  }
                                }
                            // wrapContentSize(TopEnd) inside a full-width box pushes the menu
                            // button to the right edge, below the content row.
                            Box(modifier = Modifier.fillMaxWidth().wrapContentSize(Alignment.TopEnd)) {
                              // showMenu is remembered per item slot, so opening one row's menu
                              // does not open the others.
                              IconButton(onClick = { showMenu.value = true}, modifier = Modifier.size(20.dp)) {
                                Text("...", fontSize = 20.sp, color = Color.Gray)
                              }
                              // The menu is anchored to this box, and tapping outside it sets
                              // showMenu back to false.
                              DropdownMenu(
                                  expanded = showMenu.value,
                                  onDismissRequest = { showMenu.value = false }) {
                                // The menu is closed before the delete starts, and the coroutine
                                // captures this row's non-null topic. The list changes only after
                                // a later Success refreshes it.
                                DropdownMenuItem(
                                    text = ComposableSingletonsMyTopicScreenKt.deleteText,
                                    onClick = {
                                      showMenu.value = false
                                      scope.launch { deleteTopicCoroutine(viewModel, topic) }
                                    },
                                      leadingIcon = {
                                          Icon(
                                              imageVector = Icons.Filled.Delete,
                                              contentDescription = "删除",
                                              modifier = Modifier.size(16.dp) // 调整图标大小
                                          )
                                      },)
                              }
                            }
                          }
                        }
                  },
                  staggeredGridColumns = StaggeredGridCells.Fixed(1))
            }
      }
}
