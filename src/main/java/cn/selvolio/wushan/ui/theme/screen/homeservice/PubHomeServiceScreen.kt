/*
 * Builds a publish screen where the user types a description and picks images, then submits both
 * through HomeServiceViewModel. When Publish is pressed and the input is valid, the screen opens a
 * blocking dialog, turns the chosen images into multipart parts and URL-encodes the text, then
 * launches the save task. Each recomposition reads homeServiceState: Success closes the dialog and
 * navigates Home, and Error closes it and shows the message. The showDialog flag is the shared
 * state that disables the Publish button, ignores the back arrow and shows the modal while a save
 * is running.
 */
package cn.selvolio.wushan.ui.theme.screen.homeservice

import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import cn.selvolio.wushan.component.AdaptiveTextField
import cn.selvolio.wushan.component.ShowToast
import cn.selvolio.wushan.component.gridview.ImageGridScreen
import cn.selvolio.wushan.component.gridview.ImageGridViewModel
import cn.selvolio.wushan.component.gridview.ImageGridViewModelFactory
import cn.selvolio.wushan.navigation.Destination
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.utils.CommUtils
import cn.selvolio.wushan.viewmodel.HomeServiceViewModel
import java.net.URLEncoder
import kotlinx.coroutines.launch

@Composable
fun PubHomeServiceScreen(navController: NavHostController, viewModel: HomeServiceViewModel = viewModel()) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    var showDialog by remember { mutableStateOf(false) }
    var maxImages by remember { mutableIntStateOf(4) }
    var description by remember { mutableStateOf("") }
    // The factory only takes effect when this owner first creates the ViewModel, so the limit of 4
    // is fixed at that point.
    val imageGridViewModel: ImageGridViewModel = viewModel(factory = ImageGridViewModelFactory(maxImages))
    // This is read during composition, so each new state value recomposes the screen and runs
    // exactly one branch.
    when(val result = viewModel.homeServiceState.value) {
        is NetworkResult.Success -> {
            Log.d("used", "成功了")
            showDialog = false
            // Keying on result makes the navigation run once for each distinct Success value.
            // popUpTo Home stops repeated publishes from stacking Home entries.
            LaunchedEffect(result) { navController.navigate(Destination.Home.route) { popUpTo(Destination.Home.route) } }
        }
        is NetworkResult.Error -> {
            Log.d("used", "========出错了============")
            Log.d("used", result.message.toString())

            // Clearing the flag here closes the modal and re-enables Publish, so the user can
            // retry after a failure.
            showDialog = false
            ShowToast(result.message.toString())

        }
        NetworkResult.Loading -> {
            Log.d("used", "========执行中============")
        }
    }
    // Both bounds are 500.dp, so the text field is asked for a fixed height rather than a range.
    val minTextHeight = 500.dp
    val maxTextHeight = 500.dp
    if (showDialog) {
        // The modal has no content and cannot be dismissed by back or by tapping outside. It
        // closes only when a Success or Error result clears showDialog.
        Dialog(onDismissRequest = { }, properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )) {
        }
    }
    Scaffold(topBar = {
        Row(modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .padding(10.dp, 10.dp, 15.dp, 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                imageVector = Icons.Filled.ArrowBackIosNew,
                contentDescription = "",
                modifier = Modifier.clickable { if (!showDialog)navController.popBackStack() } )
            Text("同城发布")
            // Checks run in order: an empty description is reported first, then missing images.
            // Only when both pass does the upload start.
            Button(onClick = {
                if (description == "") {
                    Toast.makeText(context, "描述不能为空", Toast.LENGTH_SHORT).show()
                }
                else if (imageGridViewModel.images.isEmpty()) {
                    Toast.makeText(context, "请选择图片", Toast.LENGTH_SHORT).show()
                }
                else {
                    // Setting this before launching disables the button through enabled, which
                    // blocks double submission.
                    showDialog = true
                    val uris: ArrayList<Uri> = ArrayList()
                    for (image in imageGridViewModel.images) {
                        // The cast throws ClassCastException if an entry's uri is not a Uri.
                        uris.add(image.uri as Uri)
                    }
                    val imageParts = CommUtils.getMultipartBodyFromUri(context, uris)
                    // Form encoding changes spaces and reserved characters, so "a b&c" becomes
                    // "a+b%26c".
                    val desc = URLEncoder.encode(description, "UTF-8")
                    scope.launch(block = SaveHomeServiceTask(viewModel, imageParts, desc))
                }

            }, modifier = Modifier
                .width(50.dp)
                .height(30.dp),
                enabled = !showDialog,
                shape = RoundedCornerShape(5.dp),
                contentPadding = PaddingValues(1.dp),
                content = {
                    Text("发布")
                }
            )

        }
    }) {
        Column(modifier = Modifier
            .padding(it)
            .imePadding()
            .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            // The limit passed here matches the one given to the grid ViewModel's factory.
            ImageGridScreen(maxSelection = maxImages)
            AdaptiveTextField(text = description, onTextChange = { description = it}, minTextHeight, maxTextHeight, Modifier.fillMaxWidth())
        }
    }
}
