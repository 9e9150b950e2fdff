package cn.selvolio.wushan.ui.theme.screen.group

import android.net.Uri
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import cn.selvolio.wushan.R
import cn.selvolio.wushan.component.refresh.PagingList
import cn.selvolio.wushan.model.Group
import cn.selvolio.wushan.navigation.Destination
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.ui.theme.GRAY2
import cn.selvolio.wushan.viewmodel.GroupViewModel
import cn.selvolio.wushan.viewmodel.TopicMessageViewModel
import cn.selvolio.wushan.viewmodel.UserViewModel
import coil3.compose.AsyncImage

@Composable
fun GroupScreen(
    model: GroupViewModel = viewModel(),
    navController: NavHostController
) {
    val userViewModel: UserViewModel = viewModel()
    val topicMessageViewModel: TopicMessageViewModel = viewModel()
    val countState = topicMessageViewModel.countState.value
    var isLoggedIn by remember { mutableStateOf(false) }
    var messageCount by remember { mutableLongStateOf(0L) }
    val userState = userViewModel.userState.value

    LaunchedEffect(Unit) {
        userViewModel.isLogin()
    }

    LaunchedEffect(Unit) {
        topicMessageViewModel.getCount()
    }

    when (countState) {
        is NetworkResult.Loading -> {
        }

        is NetworkResult.Success -> {
            // 处理成功逻辑
            messageCount = countState.data
            println("消息总数" + countState.data)
        }

        is NetworkResult.Error -> {
        }
    }


    val groupState = rememberLazyStaggeredGridState()
    val groups = model.groupPager.collectAsLazyPagingItems()

    val contentWindowInsets = WindowInsets(0, 0, 0, 0)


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
                // 左侧占位空间
                Text("占位", modifier = Modifier.alpha(0f)) // 设置为透明
                Text("话题广场")
                Column(
                    modifier = Modifier.padding(end = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    BadgedBox(
                        badge = {
                            if (messageCount > 0) {
                                Badge(
                                    containerColor = Color.Red,
                                    contentColor = Color.White
                                ) {
                                    Text(messageCount.toString())
                                }
                            }
                        }
                    ) {
                        Icon(
                            imageVector = Icons.Outlined.Email,
                            contentDescription = "消息",
                            modifier = Modifier.clickable {
                                if (isLoggedIn) {
                                    navController.navigate(Destination.TopicMessage.route)
                                } else {
                                    navController.navigate(Destination.LoginUI.route)
                                }
                            }
                        )
                    }
                }
            }
        },
        contentWindowInsets = contentWindowInsets
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(Color.White)
        ) {
            PagingList(
                lazyPagingItems = groups,
                staggeredGridState = groupState,
                staggeredGridColumns = StaggeredGridCells.Fixed(1),
                emptyContent = {
                    HorizontalDivider(thickness = 1.dp) // 使用自定义厚度
                },
                itemContent = { group: Group? ->
                    Column(
                        Modifier
                            .drawBehind {
                                val strokeWidth = 1.dp.toPx() // 根据需要设置底边框的宽度
                                drawLine(
                                    color = GRAY2, // 底边框的颜色
                                    start = Offset(0f, size.height),
                                    end = Offset(size.width, size.height),
                                    strokeWidth = strokeWidth
                                )
                            }
                            .padding(1.dp) // 可选：添加内边距
                            .clip(
                                RoundedCornerShape(2.dp)
                            )
                            .background(Color.White)
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(12.dp),
                            verticalAlignment = Alignment.Top,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            if (group != null) {
                                // 左侧：群组封面
                                AsyncImage(
                                    model = group.logo,
                                    contentDescription = "封面图片",
                                    modifier = Modifier

                                        .width(60.dp).height(60.dp),
                                    placeholder = painterResource(R.drawable.placeholder_water_fall),
                                    contentScale = ContentScale.Crop // 裁剪图片以填充空间
                                )
                                // 右部：名称和描述
                                Column(
                                    modifier = Modifier
                                        .weight(1f)
                                        .padding(horizontal = 12.dp), // 增加水平内边距
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    Text(
                                        text = group.name,
                                        style = MaterialTheme.typography.bodyLarge,
                                        fontWeight = FontWeight.Medium,
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1,
                                        modifier = Modifier.padding(bottom = 4.dp) // 添加底部内边距
                                    )
                                    Text(
                                        text = group.remark,
                                        style = MaterialTheme.typography.bodyMedium,
                                        color = Color.Gray,
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 2
                                    )
                                }
                                // 参与按钮，跳转由内部文字的点击处理
                                Button(
                                    onClick = { },
                                    modifier = Modifier
                                        .height(32.dp)
                                        .width(64.dp),
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = Color(0xFFE1F5FE), // 设置背景颜色
                                        contentColor = MaterialTheme.colorScheme.primary // 设置内容颜色
                                    ),
                                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
                                ) {

                                    Text(
                                        text = "参与",
                                        modifier = Modifier
                                            .clickable {
                                                if (isLoggedIn) {
                                                    navController.navigate("topicHomeScreen/${group.id}/${Uri.encode(group.name)}")
                                                } else {
                                                    navController.navigate(Destination.LoginUI.route)
                                                }
                                            }, fontSize = 14.sp // 设置字体大小
                                    )
                                }
                            }

                        }
                    }

                }
            )
        }
    }

    // 处理用户状态
    when (userState) {
        is NetworkResult.Success -> {
            isLoggedIn = true
        }

        is NetworkResult.Error -> {
            val errorCode = userState.code
            if (errorCode == 10021 || errorCode == 10020) {
                Log.d("user", "登录过期")
                isLoggedIn = false
            }
        }

        NetworkResult.Loading -> {
        }
    }
}
