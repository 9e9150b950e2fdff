/*
 * Lets the user edit their avatar and username, then save both. Edits live in local Compose state.
 * The image picker's result is loaded into the ImageGridViewModel through pickMedia, which is also
 * handed the save-enabled flag. Confirming a name in the bottom sheet enables saving directly.
 * Saving shows a blocking dialog and launches submitUserInfo. The view model's userState then
 * either shows a toast and clears the loading flag on Error, or pops back on Success.
 */
package cn.selvolio.wushan.ui.theme.screen.user

import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import cn.selvolio.wushan.component.EditUsernameBottomSheet
import cn.selvolio.wushan.component.ShowToast
import cn.selvolio.wushan.component.gridview.ImageGridViewModel
import cn.selvolio.wushan.component.gridview.ImageGridViewModelFactory
import cn.selvolio.wushan.matisse.MyMatisseViewModel
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.viewmodel.UserViewModel
import github.leavesczy.matisse.MatisseContract
import github.leavesczy.matisse.MediaResource
import github.leavesczy.matisse.MediaType
import kotlinx.coroutines.launch

@Composable
fun UserInfoScreen(
    navController: NavController,
    model: UserViewModel = viewModel()
) {
    var isEditSheetVisible by remember { mutableStateOf(false) }
    // The MutableState object itself is kept, not just its value, so submitUserInfo can read the
    // current name through it; username below is a delegate over the same state.
    val usernameState = remember { mutableStateOf("") }
    var username by usernameState
    var isLoading by remember { mutableStateOf(false) }
    var avatarPath by remember { mutableStateOf("") }
    // Kept as a state object for the same reason: pickMedia receives canSaveState, while the Save
    // button reads the canSave delegate.
    val canSaveState = remember { mutableStateOf(false) }
    var canSave by canSaveState

    // Reading .value here subscribes this composable to userState, so the when block below re-runs
    // on each change.
    val userState = model.userState.value
    // Picker results are trimmed to this count (one image, for an avatar). The same number is
    // handed to the grid view model's factory.
    val maxImages = remember {
        mutableIntStateOf(1)
    }

    val mediaPickerViewModel: MyMatisseViewModel = viewModel()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The factory reads maxImages.intValue only when the view model is first created; later
    // changes to maxImages do not reach an existing instance.
    val imageGridViewModel = viewModel<ImageGridViewModel>(
        factory = ImageGridViewModelFactory(
            maxImages.intValue
        )
    )
    // The result lambda is remembered with these keys, so it is rebuilt only when one of the
    // captured objects changes.
    val avatarPickerLauncher = rememberLauncherForActivityResult(
        contract = MatisseContract(),
        onResult = remember(mediaPickerViewModel, imageGridViewModel, scope, context) {
            { mediaResults: List<MediaResource>? ->
                mediaPickerViewModel.mediaPickerResult(mediaResults = mediaResults)
                // The grid is cleared before new results are added, so a repeated pick replaces
                // the previous avatar instead of accumulating. A cancelled pick (null list) still
                // clears it.
                imageGridViewModel.clearImages()
                // With maxImages at 1, at most one resource is handled, and its path becomes the
                // avatar shown in the list. Each handled item starts its own coroutine for
                // pickMedia.
                mediaResults?.take(maxImages.intValue)?.forEach {
                    avatarPath = it.path
                    scope.launch {
                        pickMedia(
                            context = context,
                            media = it,
                            viewModel = imageGridViewModel,
                            saveEnable = canSaveState
                        )
                    }
                }
            }
        }
    )

    // The Loading branch draws nothing extra; the isLoading dialog below covers the saving phase.
    when (userState) {
        is NetworkResult.Loading -> {}

        is NetworkResult.Error -> {
            // Keyed on Unit, this effect runs once each time the Error branch enters composition,
            // not on every recomposition. That prevents repeated toasts.
            LaunchedEffect(Unit) {
                // 显示错误信息
                isLoading = false
                Toast.makeText(context, userState.message, Toast.LENGTH_LONG).show()
            }
        }

        is NetworkResult.Success -> {
            // The effect both ends the loading state and leaves the screen, so the Success branch
            // does not stay on screen for long.
            LaunchedEffect(Unit) {
                isLoading = false
                navController.popBackStack()
            }
            // ShowToast is called from composition, unlike the Error toast, which is raised inside
            // the effect.
            ShowToast(message = "修改成功")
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
                    modifier = Modifier.clickable {
                        navController.popBackStack()
                    }
                )
                Text("编辑资料")
                // An invisible text of similar width balances the back icon under SpaceBetween,
                // which keeps the title centred.
                Text("设置", modifier = Modifier.alpha(0f))
            }
        }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize()
                .background(Color(0xFFF2F3F7))
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xFFF2F3F7))
            ) {

                Spacer(modifier = Modifier.height(7.dp))
                // Tapping the avatar row opens the picker limited to images.
                ListItem(
                    title = "头像",
                    url = avatarPath,
                    onClick = { avatarPickerLauncher.launch(mediaPickerViewModel.buildMatisse(mediaType = MediaType.ImageOnly)) }
                )
                Spacer(modifier = Modifier.height(1.dp))
                ListItem(
                    title = "用户名",
                    value = username,
                    onClick = {
                        isEditSheetVisible = true
                    }
                )
                Spacer(modifier = Modifier.height(20.dp))

                Button(
                    onClick = {
                        isLoading = true
                        scope.launch {
                            // The save is sent with the grid view model (the picked image) and the
                            // username state.
                            submitUserInfo(imageGridViewModel, context, model, usernameState)
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 10.dp),
                    enabled = canSave && !isLoading
                ) {
                    Text(
                        text = when (isLoading) {
                            true -> "保存中..."
                            false -> "保存"
                        }
                    )
                }
            }
        }
    }
    if (isLoading) {
        // The empty dismiss handler means back presses and outside taps do not close the dialog;
        // it goes away only when isLoading becomes false.
        Dialog(
            onDismissRequest = { },
            content = {
                Box(
                    modifier = Modifier
                        .background(Color.White, shape = RoundedCornerShape(10.dp))
                        .padding(16.dp)
                ) {
                    Text(
                        text = "保存中...",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                }
            }
        )
    }
    // Confirming a name updates the displayed username and enables Save. The sheet is hidden only
    // through onDismiss.
    EditUsernameBottomSheet(
        isEditSheetVisible,
        username,
        onConfirm = { newUsername ->
            // 处理接收到的用户名
            Log.d("name", newUsername)
            username = newUsername
            canSave = true
        },
        onDismiss = {
            // 关闭 BottomSheet
            isEditSheetVisible = false
        }
    )
}
