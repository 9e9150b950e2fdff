/*
 * Builds the screen for publishing a second-hand item: the user picks images in a grid, types a
 * description, and presses send. Send checks both inputs, turns the chosen image URIs into
 * multipart parts, URL-encodes the description and launches `SaveUsedTask` in this screen's
 * coroutine scope. The result comes back through `viewModel.usedState`: Success navigates to Home
 * and Error shows a toast. Both outcomes clear `isLoading`, the flag that send sets to show the
 * loading overlay.
 */
package cn.selvolio.wushan.ui.theme.screen.used

import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import cn.selvolio.wushan.component.AdaptiveTextField
import cn.selvolio.wushan.component.CommonLoadingIndicator
import cn.selvolio.wushan.component.gridview.ImageGridScreen
import cn.selvolio.wushan.component.gridview.ImageGridViewModel
import cn.selvolio.wushan.component.gridview.ImageGridViewModelFactory
import cn.selvolio.wushan.navigation.Destination
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.utils.CommUtils
import cn.selvolio.wushan.viewmodel.UsedViewModel
import java.net.URLEncoder
import kotlinx.coroutines.launch

@Composable
fun PubUsedScreen(navController: NavHostController, viewModel: UsedViewModel = viewModel()) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val isLoading = remember { mutableStateOf(false) }
    // Caps the grid at 4 images; the same value feeds the view-model factory and
    // `ImageGridScreen`.
    val maxImages = remember {
        mutableIntStateOf(4)
    }
    val description = remember { mutableStateOf("") }
    // A new factory is built on every recomposition, but `viewModel()` only uses it when no
    // `ImageGridViewModel` exists yet for this owner, so the chosen images survive recomposition.
    val factory = ImageGridViewModelFactory(maxImages.intValue)
    val imageGridViewModel = viewModel<ImageGridViewModel>(factory = factory)

    // Reading `.value` during composition makes this screen recompose whenever the save state
    // changes.
    val usedState = viewModel.usedState.value

    when (usedState) {
        is NetworkResult.Success -> {
            // Keyed on `Unit`, the effect runs once each time this branch enters composition, so
            // recomposing while the state stays Success does not navigate again.
            LaunchedEffect(Unit) {
                isLoading.value = false
                // 跳转到首页
                navController.navigate(Destination.Home.route) {
                    // Pops every entry above Home but keeps Home itself, so pressing back from
                    // Home does not return to this form.
                    popUpTo(Destination.Home.route)
                }
            }
        }

        is NetworkResult.Error -> {
            // Like the Success branch, this runs once per entry into the Error branch; the toast
            // shows the message carried by the error result.
            LaunchedEffect(Unit) {
                isLoading.value = false
                Toast.makeText(context, usedState.message, Toast.LENGTH_LONG).show()
            }
        }

        // Nothing is done here because the send button has already switched the overlay on.
        NetworkResult.Loading -> {
        }
    }

    // 定义一个 Density 实例
    val density = LocalDensity.current

    Scaffold(
        topBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp)
                    .padding(start = 10.dp, top = 10.dp, end = 15.dp, bottom = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    Icons.Default.ArrowBackIosNew, "",
                    Modifier.clickable { navController.popBackStack() }
                )
                Text(
                    "发布二手",
                    style = MaterialTheme.typography.titleMedium
                )
                // Checks run in a fixed order, description first and then images. Each failed
                // check shows a short toast and returns before `isLoading` is set, so no overlay
                // appears.
                Button(
                    onClick = {
                        if (description.value.isEmpty()) {
                            Toast.makeText(context, "描述不能为空", Toast.LENGTH_SHORT).show()
                            return@Button
                        }
                        if (imageGridViewModel.images.isEmpty()) {
                            Toast.makeText(context, "请选择图片", Toast.LENGTH_SHORT).show()
                            return@Button
                        }
                        isLoading.value = true // 在此处设置 isLoading 为 true

                        val imageList = imageGridViewModel.images.map { it.uri as Uri }
                        val imageParts = CommUtils.getMultipartBodyFromUri(context, imageList)
                        val encodedDescription = URLEncoder.encode(description.value, "UTF-8")
                        scope.launch(
                            block = SaveUsedTask(viewModel, imageParts, encodedDescription)
                        )
                    },
                    modifier = Modifier
                        .width(50.dp)
                        .height(30.dp),
                    shape = RoundedCornerShape(5.dp),
                    contentPadding = PaddingValues(1.dp),
                ) {
                    Text(
                        "发送", style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
        }
    ) { innerPadding ->
        // Scaffold 将 innerPadding 提供给 content 的父级

        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .imePadding()
                    .navigationBarsPadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The grid receives the same limit that was given to the factory.
                ImageGridScreen(maxImages.intValue)

                // Every edit is written into `description`, which the send button reads when it is
                // pressed.
                AdaptiveTextField(
                    description.value,
                    { description.value = it },
                    500.dp,
                    300.dp,
                    Modifier.fillMaxWidth(),
                )
            }
        }
    }

    // This is emitted after the `Scaffold` and stays visible from a valid send until a Success or
    // Error effect clears the flag.
    if (isLoading.value) {
        CommonLoadingIndicator()
    }
}
