/*
 * Builds the phone-and-password login screen, which collects credentials into a remembered User,
 * validates both fields and asks the user to accept the agreement before starting a login
 * coroutine. That coroutine is handed the UserViewModel and the User state. A LaunchedEffect keyed
 * on the view model's userState reacts to the result. On success it stores the token and user id
 * and navigates Home. On error it shows a top snackbar. The isLoading flag ties these steps
 * together: it is set on submit, gates result handling and locks the close icon, the checkbox, the
 * links and the button until a result arrives.
 */
package cn.selvolio.wushan.ui.theme.screen.login

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import cn.selvolio.wushan.component.TopSnackbar
import cn.selvolio.wushan.component.text.CustomTextField
import cn.selvolio.wushan.component.text.InputType
import cn.selvolio.wushan.model.User
import cn.selvolio.wushan.navigation.Destination
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.utils.TokenManager
import cn.selvolio.wushan.viewmodel.UserViewModel
import kotlinx.coroutines.launch

@Composable
fun PasswordLoginScreen(navController: NavHostController) {
    // Holds one User object whose mobile and password are changed in place by the text fields. The
    // state is never reassigned, so typing does not recompose the screen, but the login task still
    // sees the latest values through the same reference.
    val user = remember {
        mutableStateOf(
            User(
                mobile = "", password = "", id = 0, username = "", avatarUrl = "", token = ""
            )
        )
    }
    var isAgreement by remember {
        mutableStateOf(false)
    }
    // Each validation flag is set only by its field's onValidationResult callback. The login
    // button needs both flags to be true.
    var isPasswordVerify by remember {
        mutableStateOf(false)
    }
    var isPhoneVerify by remember {
        mutableStateOf(false)
    }
    // True from the button press until a Success or Error result arrives. It also decides whether
    // the effect below handles userState at all.
    var isLoading by remember {
        mutableStateOf(false)
    }
    var showTopSnackbar by remember { mutableStateOf(false) }
    var snackBarMessage by remember { mutableStateOf("") }
    // Fails fast when the composition provides no ViewModelStoreOwner, instead of letting
    // viewModel() fail later.
    val owner =
        LocalViewModelStoreOwner.current ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
    val userViewModel: UserViewModel = viewModel(
        viewModelStoreOwner = owner
    )
    // The value is read during composition, so each new result recomposes the screen and restarts
    // the LaunchedEffect keyed on it.
    val userState = userViewModel.userState.value
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // 监听登录结果
    LaunchedEffect(userState) {
        // Without this guard, a Success or Error already held in the view model would trigger
        // navigation or a snackbar as soon as the screen opens, before the user has pressed login.
        if (isLoading) {
            when (userState) {
                is NetworkResult.Success -> {
                    println("userId:======${userState.data.id}")
                    // The token and id are saved before navigating, so Home can read them from
                    // TokenManager straight away.
                    TokenManager.saveToken(context, userState.data.token)
                    TokenManager.saveUserId(context, userState.data.id)
                    // Pops up to and including the graph's start destination, so pressing back
                    // from Home does not return to this login screen.
                    navController.navigate(Destination.Home.route) {
                        popUpTo(navController.graph.startDestinationId) {
                            inclusive = true
                        }
                    }
                    isLoading = false
                }

                is NetworkResult.Error -> {
                    // isLoading is cleared first, which removes the blocking dialog and re-enables
                    // the inputs before the error message shows.
                    isLoading = false
                    Log.d("token", userState.message.toString())
                    snackBarMessage = userState.message.toString()
                    showTopSnackbar = true
                }

                // Leaving isLoading true here keeps the dialog and the disabled controls in place
                // while the request is still running.
                NetworkResult.Loading -> {
                }
            }
        }
    }

    // The Box layers TopSnackbar, declared after the Scaffold, on top of the whole screen.
    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(topBar = {
            Column(modifier = Modifier.padding(10.dp)) {
                // Back navigation is ignored while a login is in progress, so the pending result
                // cannot arrive after the screen has been popped.
                Image(imageVector = Icons.Outlined.Close, contentDescription = "",
                    modifier = Modifier.clickable {
                        if (!isLoading) {
                            navController.popBackStack()
                        }
                    }
                )
            }
        }) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 16.dp, top = it.calculateTopPadding(), end = 16.dp)
            ) {
                Column {
                    // The phone field is capped at 11 characters. Its value goes straight into
                    // user.mobile rather than into separate state.
                    CustomTextField(InputType.Phone,
                        "手机号码",
                        maxLength = 11,
                        onValidationResult = {
                            isPhoneVerify = it
                        },
                        onValueChange = {
                            user.value.mobile = it

                        })
                    Spacer(modifier = Modifier.height(10.dp))
                    CustomTextField(InputType.Password, "密码长度6-18位字母数字组合", onValidationResult = {
                        isPasswordVerify = it
                    }, onValueChange = {
                        user.value.password = it

                    })
                    // The button can be enabled while the agreement is unchecked. In that case a
                    // click only shows the snackbar and starts no coroutine.
                    Button(
                        onClick = {
                            if (!isAgreement) {
                                // 处理未勾选协议的情况，可以显示提示信息
                                snackBarMessage = "请先勾选同意后在进行登录"
                                showTopSnackbar = true
                                // Returning here keeps isLoading false, so the result effect and
                                // the loading UI stay inactive.
                                return@Button
                            }
                            isLoading = true
                            scope.launch(block = PasswordLoginTask(userViewModel, user))
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 50.dp),
                        enabled = isPasswordVerify && isPhoneVerify && !isLoading // 登录时禁用按钮
                    ) {
                        // Swaps the label for a small spinner while loading. The button is also
                        // disabled then, which stops a second submit.
                        if (isLoading) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(20.dp),
                                color = Color.White,
                                strokeWidth = 2.dp
                            )
                        } else {
                            Text("登录")
                        }
                    }
                    Row(
                        modifier = Modifier.padding(top = 16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The checkbox is guarded twice: it is disabled during loading, and
                        // onCheckedChange also ignores changes while isLoading is true.
                        Checkbox(
                            checked = isAgreement,
                            onCheckedChange = {
                                if (!isLoading) {
                                    isAgreement = it
                                }
                            },
                            modifier = Modifier.size(24.dp),
                            enabled = !isLoading // 登录时禁用勾选框
                        )
                        Text("已阅读并同意")
                        // The agreement and privacy links both navigate only when no login is
                        // pending.
                        Text(text = "用户协议",
                            modifier = Modifier
                                .clickable {
                                    if (!isLoading) {
                                        navController.navigate(Destination.AgreementScreen.route)
                                    }
                                }
                                .padding(horizontal = 4.dp),
                            color = Color(0xFF0066CC)
                        )
                        Text("和")
                        Text(text = "隐私政策",
                            modifier = Modifier
                                .clickable {
                                    if (!isLoading) {
                                        navController.navigate(Destination.PrivacyScreen.route)
                                    }
                                }
                                .padding(horizontal = 4.dp),
                            color = Color(0xFF0066CC)
                        )
                    }
                }

                // 登录加载框
                if (isLoading) {
                    // The dialog cannot be dismissed by back press or outside taps, and
                    // onDismissRequest does nothing. It closes only when isLoading becomes false.
                    Dialog(
                        onDismissRequest = { /* 不允许关闭 */ },
                        properties = DialogProperties(
                            dismissOnBackPress = false,
                            dismissOnClickOutside = false
                        )
                    ) {

                        // 显示一个圆形进度指示器
                        CircularProgressIndicator(
                            modifier = Modifier.size(48.dp),
                            color = Color.White,
                            strokeWidth = 4.dp
                        )

                    }
                }
            }
        }
        // 顶部提示框
        TopSnackbar(
            message = snackBarMessage,
            visible = showTopSnackbar,
            onDismiss = { showTopSnackbar = false }
        )
    }
}
