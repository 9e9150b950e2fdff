/*
 * Lists every post category as a tappable row and sends the user to the matching publishing
 * screen, or to the login screen when no successful login state has been seen. On first
 * composition a LaunchedEffect asks the view model to check the login. At the end of each content
 * composition the current userState is mapped onto a local isLoggedIn flag: a Success sets it, an
 * Error with code 10020 or 10021 clears it, and Loading leaves it unchanged. The row click
 * handlers read that flag at tap time, so the check only affects navigation once its result has
 * been turned into the flag.
 */
package cn.selvolio.wushan.ui.theme.screen

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import cn.selvolio.wushan.navigation.Destination
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.post.PostCategory
import cn.selvolio.wushan.ui.theme.GRAY2
import cn.selvolio.wushan.viewmodel.UserViewModel

@Composable
fun AddScreen(navController: NavHostController, viewModel: UserViewModel = viewModel()) {
    val listState = rememberLazyListState()
    // Read once per composition; the when block at the end of content turns this value into the
    // isLoggedIn flag.
    val state = viewModel.userState.value
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Starts false and survives recomposition, so a tap made before any Success state has been
    // seen is sent to login.
    val isLoggedIn = remember { mutableStateOf(false) }
    // Keyed on Unit, the check runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.isLogin()
    }
    // 面板
    Scaffold(
        topBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .background(Color.White),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The back arrow pops the back stack; its empty content description gives screen
                // readers no label for it.
                Image(
                    Icons.Default.ArrowBackIosNew, contentDescription = "",
                    modifier = Modifier.padding(start = 5.dp).clickable {
                        navController.popBackStack()
                    })

                Text(text = "发布信息",)
                // This invisible copy gives the Row a third item, so SpaceBetween keeps the title
                // away from the right edge and roughly centered.
                Text(text = "我的发布", modifier = Modifier.alpha(0f))

            }
        },
        content = { paddingValues ->
            Box(modifier = Modifier.background(Color.GRAY2), contentAlignment = Alignment.Center) {
                //内容
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(paddingValues),
                    state = listState,
                    contentPadding = PaddingValues(6.dp),
                    verticalArrangement = Arrangement.spacedBy(3.dp)
                ) {
                    // One row per enum entry, in declaration order.
                    items(PostCategory.entries){i->
                        Row(
                            modifier = Modifier.fillMaxWidth().background(Color.White).clickable {
                                // 未登录先去登录
                                if (!isLoggedIn.value) {
                                    navController.navigate(Destination.LoginUI.route)
                                    // Leaves only this click lambda, skipping the category
                                    // navigation below.
                                    return@clickable
                                }
                                navController.navigate(
                                    when (i) {
                                        PostCategory.Car -> Destination.PubUsed.route
                                        PostCategory.Coupon -> Destination.PubActivitiesScreen.route
                                        PostCategory.House -> Destination.PubHouse.route
                                        PostCategory.Service -> Destination.PubHomeService.route
                                        PostCategory.Agriculture -> Destination.PubAgriculture.route
                                        PostCategory.Text2Image -> Destination.Text2ImageGenerateScreen.route
                                    }
                                )
                            }.padding(10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Image(painterResource(i.icon), contentDescription = i.title, modifier = Modifier.size(40.dp))
                            Column(modifier = Modifier.padding(start = 10.dp)) {
                                Text(text = i.title)
                                Text(text = i.subTitle, color = Color.Gray, fontSize = 12.sp)
                            }
                        }
                    }
                }

            }
            when (state) {
                is NetworkResult.Error -> {
                    // Only these two codes clear the flag; any other error leaves it as it was, so
                    // a previously true flag stays true.
                    if (state.code == 10021 || state.code == 10020) {
                        Log.d("user", "登录过期")
                        isLoggedIn.value = false
                    }
                }

                NetworkResult.Loading -> {
                }

                is NetworkResult.Success -> {
                    // Any success marks the user as logged in, whatever its payload holds.
                    isLoggedIn.value = true
                }
            }
        }
    )
}
