/*
 * Shows the profile tab: a header with avatar and name, then entries for settings, topics and the
 * user's own posts. On first composition it asks UserViewModel for the user's info. The when block
 * at the end reads the view model's userState on each recomposition and copies a success into the
 * local userInfo and isLogin states, which the header and click handlers read. Until a Success
 * arrives, the screen shows the placeholder user and treats the user as logged out, so the topic
 * and posts entries show a toast instead of navigating.
 */
package cn.selvolio.wushan.ui.theme.screen.user

import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import cn.selvolio.wushan.R
import cn.selvolio.wushan.component.ShowToast
import cn.selvolio.wushan.component.SimpleCircularAsyncImage
import cn.selvolio.wushan.model.User
import cn.selvolio.wushan.navigation.Destination
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.ui.theme.GRAY2
import cn.selvolio.wushan.viewmodel.UserViewModel

@Composable
fun ProfileScreen(navController: NavHostController) {
    val viewModel: UserViewModel = viewModel()
    // Reading .value here subscribes this composable to the state, so each new NetworkResult
    // recomposes the screen and runs the when block below again.
    val userState = viewModel.userState.value
    // Starts false and becomes true only in the Success branch below; an error with one of two
    // codes sets it back to false.
    val isLogin = remember { mutableStateOf(false) }
    // Placeholder user kept until a Success replaces it; its username is never shown, because the
    // header prints the username only when isLogin is true.
    val userInfo = remember { mutableStateOf(User("注册/登录", 0, "", "", "",""))}
    val context = LocalContext.current
    // 进入页面时初始化
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the request runs once when the screen enters composition, not on every
        // recomposition.
        viewModel.getUserInfo()
    }
    Scaffold(topBar = { UserTopBar() }) { paddingValues ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(top = 30.dp)
                .background(GRAY2), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .background(Color.White)
                    .padding(10.dp),
                horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White).clickable {
                            // isLogin is checked when the click happens: a logged-in user goes to
                            // the user info screen, anyone else to login.
                            if (isLogin.value) {
                                navController.navigate(Destination.UserInfoScreen.route)
                            } else {
                                navController.navigate(Destination.LoginUI.route)
                            }
                        },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    SimpleCircularAsyncImage(
                        userInfo.value.avatarUrl,
                        R.drawable.avatar,
                        R.drawable.avatar,
                        Modifier.size(50.dp),
                    )
                    Spacer(Modifier.width(10.dp))
                    if (isLogin.value) {
                        Text(userInfo.value.username)
                    } else {
                        // This label has its own clickable, nested inside the row's clickable, and
                        // it also goes to login.
                        Text(
                            "登录/注册",modifier = Modifier.clickable {
                                navController.navigate(Destination.LoginUI.route)
                            }
                        )
                    }
                }
            }
            Spacer(Modifier.height(7.dp))
            //设置
            ListItem("设置", onClick = {
                navController.navigate("set/" + isLogin.value)
            })
            // The 1dp gaps let the column's GRAY2 background show through, so they act as dividers
            // between the white entries.
            Spacer(Modifier.height(1.dp))
            //话题
            ListItem("话题", onClick = {
                if(!isLogin.value)
                    Toast.makeText(context,"请先登录",Toast.LENGTH_LONG).show()
                else{
                    // Reached only when isLogin is true; the route is a plain string, not a
                    // Destination entry.
                    navController.navigate("myTopicScreen")
                }
            })
            Spacer(Modifier.height(1.dp))
            //我的发布
            ListItem("我的发布", onClick = {
                if(!isLogin.value)
                    Toast.makeText(context,"请先登录",Toast.LENGTH_LONG).show()
                else{
                    navController.navigate("myPosts")
                }
            })

            // Loading changes nothing, so the values set by the previous result stay on screen.
            when (userState) {
                is NetworkResult.Loading -> {
                }

                is NetworkResult.Success -> {
                    // These state writes happen during composition, so the header recomposes with
                    // the fetched user.
                    userInfo.value = userState.data
                    isLogin.value = true
                }

                is NetworkResult.Error -> {
                    // The code logs these two codes as an expired login and only drops back to
                    // logged out; userInfo keeps its last value.
                    if (userState.code == 10021 || userState.code == 10020) {
                        Log.d("user", "登录过期")
                        isLogin.value = false
                    } else {
                        // Any other error code is shown through ShowToast with its message, and
                        // isLogin is left unchanged.
                        ShowToast("${userState.message}")
                    }
                }
            }
        }
    }
}
