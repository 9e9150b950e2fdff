/*
 * Builds the Compose login entry screen, which offers phone-number login gated on an agreement
 * checkbox and a secondary password-login link. Three remembered states drive it: the checkbox
 * value, plus a message and a visibility flag that together feed an overlay snackbar. Every action
 * leaves through the shared NavHostController, either by popping back or by navigating to a
 * Destination route. The phone button reads the checkbox state when it is clicked, so on this
 * screen phone login only proceeds once the box is ticked.
 */
package cn.selvolio.wushan.ui.theme.screen.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Beenhere
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import cn.selvolio.wushan.component.CustomCheckbox
import cn.selvolio.wushan.component.TopSnackbar
import cn.selvolio.wushan.navigation.Destination

/**
 * Receives the app's NavHostController rather than callbacks, so the screen navigates on its own
 * and returns no result to its caller.
 */
@Composable
fun LoginUIScreen(navController: NavHostController) {
    // remember实现跨组合的存储, 跨组合指的是在重组过程中也能保持
    // mutableStateOf 用于监听数据的变化，进行重组
    val agreed = remember { mutableStateOf(false) }
    val context = LocalContext.current
    // Visibility flag for the top snackbar. A refused phone-login tap sets it to true, and only
    // the snackbar's onDismiss callback sets it back to false.
    val showSnackbar = remember { mutableStateOf(false) }
    // Text for the snackbar. It starts empty and is only ever assigned the agreement reminder,
    // which is written before the visibility flag is raised.
    val snackbarMessage = remember { mutableStateOf("") }

    // The Box lets TopSnackbar be drawn after, and therefore above, the whole Scaffold instead of
    // inside one of its slots.
    Box(modifier = Modifier.fillMaxSize(), ) {
        Scaffold(
            topBar = {
                Column(
                    modifier = Modifier
                        .padding(20.dp)
                        .clickable {
                            // The padded Column and the icon inside it both pop the back stack, so
                            // tapping either the icon or the margin around it leaves the screen.
                            navController.popBackStack()
                        }
                ) {
                    Image(
                        imageVector = Icons.Outlined.Close, contentDescription = "返回",
                        modifier = Modifier.clickable {
                            navController.popBackStack()
                        }
                    )
                }
            },
            bottomBar = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 20.dp), // 添加底部边距
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Row(
                        modifier = Modifier
                            .border(1.dp, Color.Gray, CircleShape)
                            .width(120.dp)
                            .height(40.dp)
                            .clickable {
                                // Password login is reachable without ticking the agreement box;
                                // only the phone button below checks it.
                                navController.navigate(Destination.PasswordLogin.route)
                            },
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(imageVector = Icons.Filled.Beenhere, contentDescription = "")
                        Spacer(modifier = Modifier.width(5.dp))
                        Text(text = "密码登录")
                    }
                }
            },
        ) { paddingValues ->

            Column(
                modifier = Modifier
                    .padding(top = paddingValues.calculateTopPadding())
                    .fillMaxWidth()
            ) {
                // Centred headline. The enclosing Column is padded by the Scaffold's top inset, so
                // it sits below the close-icon bar.
                Text(
                    text = "登录体验更多",
                    modifier = Modifier.fillMaxWidth(),
                    fontSize = 22.sp,
                    textAlign = TextAlign.Center
                )
                Button(
                    onClick = {
                        if (!agreed.value) {
                            snackbarMessage.value = "请先勾选同意后在进行登录"
                            showSnackbar.value = true
                            return@Button
                        }
                        navController.navigate(Destination.PhoneLoginScreen.route)
                    },
                    modifier = Modifier
                        .padding(start = 20.dp, top = 50.dp, end = 20.dp)
                        .fillMaxWidth()
                ) {
                    Text(text = "手机号登录/注册")
                }
                Row(
                    modifier = Modifier
                        .padding(start = 20.dp, top = 10.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The checkbox holds no state of its own. Each change is written back into
                    // agreed, which recomposes the checkbox with the new value and is the same
                    // state the phone button reads.
                    CustomCheckbox(
                        checked = agreed.value,
                        onCheckedChange = { agreed.value = it },
                    )
                    Text(
                        text = "新手机号将自动注册，已阅读并同意",
                        modifier = Modifier.padding(start = 5.dp),
                        fontSize = 12.sp
                    )
                    Text(
                        text = "用户协议",
                        modifier = Modifier
                            .clickable {
                                // Padding is applied after clickable, so the 2.dp horizontal gap
                                // around the link text is also part of the tap area.
                                navController.navigate(Destination.AgreementScreen.route)
                            }
                            .padding(horizontal = 2.dp),
                        fontSize = 12.sp,
                        color = Color(0xFF0066CC)
                    )
                    Text(text = "和", fontSize = 12.sp)
                    Text(
                        text = "隐私政策",
                        modifier = Modifier
                            .clickable {
                                // The privacy link mirrors the agreement link. It only pushes a
                                // route and leaves agreed unchanged.
                                navController.navigate(Destination.PrivacyScreen.route)
                            }
                            .padding(horizontal = 2.dp),
                        fontSize = 12.sp,
                        color = Color(0xFF0066CC)
                    )
                }
            }
        }
        // Placed last in the Box so it draws on top. Its onDismiss clears only the visibility
        // flag, leaving the old message in place until it is next overwritten.
        TopSnackbar(
            message = snackbarMessage.value,
            visible = showSnackbar.value,
            onDismiss = { showSnackbar.value = false }
        )
    }
}
