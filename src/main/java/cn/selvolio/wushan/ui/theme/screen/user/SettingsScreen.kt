/*
 * Builds the settings page: a top bar with a back arrow and title, a column of tappable rows, and
 * a bottom button that runs logoutUser on the view model. Each composition reads
 * viewModel.userState and reacts to its NetworkResult: Success deletes the stored token and
 * navigates home, Error logs the code and shows a toast. The account and feedback rows open their
 * screens when isLogin is true and otherwise go to the login route, while the about row always
 * navigates. ListItem draws every row, with the title on the left and an optional image, optional
 * text and a grey arrow on the right.
 */
package cn.selvolio.wushan.ui.theme.screen.user

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForwardIos
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import cn.selvolio.wushan.component.CircularImageWithPlaceholder
import cn.selvolio.wushan.component.ShowToast
import cn.selvolio.wushan.navigation.Destination
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.utils.TokenManager
import cn.selvolio.wushan.viewmodel.UserViewModel
import kotlinx.coroutines.launch

/**
 * 个人页面的设置界面
 */
@Composable
fun SettingsScreen(
    navController: NavHostController,
    isLogin: Boolean,
    viewModel: UserViewModel = viewModel()
) {
    // Reading .value during composition subscribes this composable to the state, so a new result
    // from logoutUser recomposes the screen and the when block below is evaluated again.
    val userState = viewModel.userState.value
    // The scope is tied to this composition, so a logout launched from the button is cancelled if
    // the screen leaves composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // 登出成功后清除 token 并回到首页，失败时提示错误
    when (val state = userState) {
        is NetworkResult.Success -> LaunchedEffect(state) {
            // Keyed on state, this block runs once for each new Success value rather than on every
            // recomposition, and the token is removed before navigation starts.
            TokenManager.deleteToken(context)
            navController.navigate(Destination.Home.route) {
                // popUpTo pops entries above an existing Home entry on the back stack, so pressing
                // back after arriving at Home does not return to settings.
                popUpTo(Destination.Home.route)
            }
        }

        is NetworkResult.Error -> {
            Log.d("token", state.code.toString())
            ShowToast(state.message.toString())
        }

        is NetworkResult.Loading -> {

        }
    }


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
                Image(
                    imageVector = Icons.Default.ArrowBackIosNew,
                    contentDescription = "返回",
                    modifier = Modifier
                        .clickable {
                            navController.popBackStack()
                        }
                )
                // Because the Row uses SpaceBetween, the invisible copy on the right gives the
                // visible title a neighbour on each side, so it sits between the arrow and the
                // right edge instead of at the end.
                Text(text = "设置")
                // 空占位符号 透明的
                Text(text = "设置", modifier = Modifier.alpha(0f))
            }
        },
        bottomBar = {
            Column(modifier = Modifier
                .padding(10.dp)
                .fillMaxWidth()){
                // The button is disabled when isLogin is false. On click it only starts
                // logoutUser, and the outcome comes back through userState and the when block
                // above.
                Button(
                    onClick = {
                        scope.launch{
                            logoutUser(viewModel)
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp),
                    enabled = isLogin,
                    shape = RoundedCornerShape(8.dp),
                    contentPadding = PaddingValues(0.dp),
                    content = ComposableSingletonsSettingsScreenKt.logoutButtonText
                )
            }
        },
        content = { padding ->
            Column(modifier = Modifier
                .padding(padding)
                .background(Color(0xfff2f3f7))
                .fillMaxSize()
            ) {

                Column {

                    // This small gap exposes the grey background above the first white row.
                    Spacer(modifier = Modifier.height(7.dp))

                    ListItem(title = "账号设置", value = null, url = null) {
                        if (isLogin) {
                            navController.navigate(Destination.AccountScreen.route)
                        } else {
                            navController.navigate(Destination.LoginUI.route)
                        }
                    }
                    // The half-dp spacer lets the grey column background show through as a thin
                    // divider between two white rows.
                    Spacer(modifier = Modifier.height(0.5.dp))

                    ListItem(title = "意见反馈", value = null, url = null) {
                        if (isLogin){
                            navController.navigate(Destination.FeedbackScreen.route)
                        }else{
                            navController.navigate(Destination.LoginUI.route)
                        }
                    }
                    Spacer(modifier = Modifier.height(0.5.dp))

                    ListItem(title = "关于", value = null, url = null) {
                        navController.navigate(Destination.AboutScreen.route)
                    }
                }
            }
        }
    )
}

/**
 * Renders one full-width, 50dp-high white row whose whole area, padding included, is clickable,
 * because clickable comes before background and padding in the modifier chain. Passing null for
 * url or value drops that element, so null for both leaves only the title and the arrow, as in
 * every row on the settings screen.
 */
@Composable
fun ListItem(
    title: String,
    url: String? = null,
    value: String? = null,
    onClick: () -> Unit
) {

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .background(Color(0xffffffff))
            .padding(start = 10.dp, end = 10.dp)
            .height(50.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = title)
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (url != null) {
                CircularImageWithPlaceholder(url)
            }
            if (value != null) {
                Text(text = value)
            }
            // Tinting with SrcIn keeps the arrow's shape and replaces its drawn pixels with the
            // grey colour.
            Image(
                imageVector = Icons.AutoMirrored.Filled.ArrowForwardIos,
                contentDescription = "右箭头",
                modifier = Modifier.size(18.dp),
                colorFilter = ColorFilter.tint(Color(0xff9295a3), BlendMode.SrcIn)
            )
        }
    }

}
