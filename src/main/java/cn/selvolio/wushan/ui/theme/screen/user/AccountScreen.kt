/*
 * Renders the account settings page and runs account cancellation through a confirmation dialog.
 * AccountScreen owns the showDialog flag: the logoff row sets it, and AccountConfirmationDialog
 * calls back to launch LogoffTask on a remembered coroutine scope and then clears it. The view
 * model's userState is read on every recomposition. On Success the screen shows a notice, deletes
 * the stored token and navigates home; on Error it shows the message; Loading adds nothing.
 */
package cn.selvolio.wushan.ui.theme.screen.user

import androidx.compose.foundation.Image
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.compose.runtime.rememberCoroutineScope
import cn.selvolio.wushan.component.ShowToast
import cn.selvolio.wushan.model.User
import cn.selvolio.wushan.navigation.Destination
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.utils.TokenManager
import cn.selvolio.wushan.viewmodel.UserViewModel
import kotlinx.coroutines.launch

/**
 * Takes the nav controller used for every route out of this screen. viewModel() returns the
 * instance held by the current ViewModelStoreOwner, so the logoff state outlives recomposition.
 */
@Composable
fun AccountScreen(controller: NavHostController) {
    val userViewModel: UserViewModel = viewModel()

    // Reading userState.value in the when below makes this composable recompose whenever the
    // request result changes.
    val userState = userViewModel.userState

    var showDialog by remember { mutableStateOf(false) }

    val context = LocalContext.current

    val scope = rememberCoroutineScope()

    // Keyed on scope and view model, so the same lambda is reused across recompositions and
    // rebuilt only if either changes. The LogoffTask instance becomes the body of the launched
    // coroutine.
    val onConfirmAccountCancellation: () -> Unit = remember(scope, userViewModel) {
        { scope.launch(block = LogoffTask(userViewModel)) }
    }

    // Needs no keys, because the lambda writes through the same delegated state holder each time.
    val onDismissDialog = remember { { showDialog = false } }

    AccountConfirmationDialog(
        showDialog = showDialog,
        onConfirm = onConfirmAccountCancellation,
        onDismiss = onDismissDialog
    )
    when (userState.value) {
        is NetworkResult.Loading -> {}
        is NetworkResult.Success -> {
            // The notice says cancellation completes within 15 working days.
            ShowToast("账号注销将在15个工作日内完成")

            // Keyed on the result value, so token deletion and navigation run once per distinct
            // Success result instead of on every recomposition.
            LaunchedEffect(userState.value) {
                // 注销成功后，清除token
                TokenManager.deleteToken(context)

                controller.navigate(Destination.Home.route) {
                    // Pops entries above the existing Home entry, which is not itself removed, so
                    // pressing back from Home does not return here.
                    popUpTo(Destination.Home.route)
                }
            }
        }

        is NetworkResult.Error -> ShowToast((userState.value as NetworkResult.Error<User>).message.toString())
    }

    Scaffold(
        topBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 10.dp, end = 10.dp)
                    .height(40.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    imageVector = Icons.Default.ArrowBackIosNew,
                    contentDescription = "返回",
                    modifier = Modifier
                        .clickable {
                            // Returns to whichever screen opened this one.
                            controller.popBackStack()
                        }
                )
                Text(
                    text = "账号设置"
                )
                // This invisible text takes up space on the right, so SpaceBetween places the
                // title between two items instead of at the end of the row.
                Text(text = "设置", modifier = Modifier.alpha(0f))
            }
        },
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .padding(top = paddingValues.calculateTopPadding())
                .fillMaxSize()
                .background(Color(0xFFF2F3F7)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 选项1：重置账号密码
            Spacer(modifier = Modifier.height(7.dp))
            ListItem(
                title = "重置账号密码"
            ) {
                // Pushes the password reset screen on top of this one, so back returns here.
                controller.navigate(Destination.ResetPasswordScreen.route)
            }

            // 选项2：账号注销
            val onShowLogoffDialog = remember { { showDialog = true } }
            ListItem(
                title = "账号注销",
                onClick = onShowLogoffDialog
            )
        }
    }
}

/**
 * Shows the logoff confirmation. The caller owns the visibility flag and clears it through
 * onDismiss.
 */
@Composable
fun AccountConfirmationDialog(
    showDialog: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // Nothing is composed while the flag is false, so the dialog leaves the tree entirely.
    if (!showDialog) return
    // Confirm calls onConfirm before onDismiss, so cancellation starts and then the dialog closes.
    // A tap outside the dialog or the text button only dismisses it.
    AlertDialog(onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = {
                onConfirm()
                onDismiss()
            }, colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.errorContainer,
                contentColor = MaterialTheme.colorScheme.error
            )) {
                Text("我已确定")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("我手滑了")
            }
        },
        title = { Text("确定要注销账号吗？") },
        text = {
            Text(
                "注销完成后您的所有数据将被永久删除，包括认证记录、徽章、收藏、未读等所有内容。",
            )
        }, shape = MaterialTheme.shapes.extraLarge, containerColor = MaterialTheme.colorScheme.background
    )
}
