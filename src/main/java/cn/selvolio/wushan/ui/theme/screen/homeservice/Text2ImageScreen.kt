/*
 * Lets the user write up to 100 characters of text to go with one image, passed in as a URI
 * string, shows a preview of that image, and publishes both through the view model. Pressing
 * publish checks the text, builds a multipart body from the image, raises the loading and result
 * flags, and launches sendText2Image in the composition's coroutine scope. A LaunchedEffect
 * watches the view model's homeServiceState but acts only while shouldShowLoadingResult is set, so
 * the flags must be raised before the request starts. Success returns to Home, an error shows a
 * toast and allows a retry, and a dimming overlay covers the content while loading.
 */
package cn.selvolio.wushan.ui.theme.screen.homeservice

import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import cn.selvolio.wushan.navigation.Destination
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.utils.CommUtils
import cn.selvolio.wushan.viewmodel.HomeServiceViewModel
import coil3.compose.AsyncImage
import kotlinx.coroutines.launch

@Composable
fun Text2ImageScreen(
    navController: NavHostController,
    viewModel: HomeServiceViewModel = viewModel(),
    imagePath: String,
    initialText: String = ""
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // Seeded from initialText on first composition only, so a later change to the initialText
    // argument does not reset the field.
    val inputText = remember { mutableStateOf(initialText) }
    // isLoading drives the overlay, the disabled publish button and the blocked back icon.
    val isLoading = remember { mutableStateOf(false) }
    // Marks that this screen started a request; only then does a state change from the view model
    // cause a toast or navigation.
    val shouldShowLoadingResult = remember { mutableStateOf(false) }

    // Keyed on imagePath, so the string is parsed again only when the path changes; the same Uri
    // feeds both the preview and the upload.
    val uri = remember(imagePath) { Uri.parse(imagePath) }


    // Reading the state here recomposes the screen when it changes, and the new value then
    // restarts the effect below.
    val homeServiceResult = viewModel.homeServiceState.value
    // 处理结果状态
    LaunchedEffect(key1 = homeServiceResult, key2 = shouldShowLoadingResult.value) {
        // 只有在明确请求显示加载结果时才处理
        if (shouldShowLoadingResult.value) {
            // While the flag is false, results are ignored, so a state left over from an earlier
            // visit causes no toast or navigation on entry.
            when (viewModel.homeServiceState.value) {
                is NetworkResult.Success -> {
                    isLoading.value = false
                    // Clearing the flag changes an effect key, so the effect reruns but stops at
                    // the gate; the toast and navigation therefore happen once per result.
                    shouldShowLoadingResult.value = false
                    Toast.makeText(context, "发布成功", Toast.LENGTH_SHORT).show()
                    // popUpTo Home with inclusive removes every entry down to and including the
                    // existing Home entry and then pushes a new Home, so going back from Home does
                    // not return here.
                    navController.navigate(Destination.Home.route) {
                        popUpTo(Destination.Home.route) {
                            inclusive = true
                        }
                    }
                }

                is NetworkResult.Error -> {
                    // Both flags are reset and the screen stays open, so the typed text is kept
                    // and publish can be pressed again.
                    isLoading.value = false
                    shouldShowLoadingResult.value = false
                    Toast.makeText(context, "发布失败，请重试", Toast.LENGTH_SHORT).show()

                }

                NetworkResult.Loading -> {
                    // The result flag stays set so that the later Success or Error is still
                    // handled.
                    isLoading.value = true
                }
            }
        }
    }

    // The publish button sits in the top bar with the back icon and the title, spread across the
    // bar by SpaceBetween.
    Scaffold(
        topBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp)
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Filled.ArrowBackIosNew,
                    contentDescription = "返回",
                    modifier = Modifier
                        .size(24.dp)
                        .clickable {
                            // Leaving is blocked while a request is in flight; this check is
                            // needed because the overlay covers only the Scaffold content, not
                            // this top bar.
                            if (!isLoading.value) {
                                navController.popBackStack()
                            }
                        },
                )
                Text(text = "文字配图")
                Button(
                    onClick = {
                        keyboardController?.hide()
                        if (inputText.value.isBlank()) {
                            Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show()
                            return@Button
                        }
                        if (inputText.value.length > 100) {
                            // Input is not cut off at 100 characters, so longer text reaches this
                            // check; length counts UTF-16 units, so an emoji outside the basic
                            // plane counts as two.
                            Toast.makeText(context, "内容不能超过100字", Toast.LENGTH_SHORT).show()
                            return@Button
                        }

                        if (isLoading.value) return@Button
                        isLoading.value = true
                        shouldShowLoadingResult.value = true
                        val uris = mutableListOf<Uri>()
                        uris.add(uri)
                        val multipartBody = CommUtils.getMultipartBodyFromUri(context, uris)

                        scope.launch {
                            // The multipart body is built before the coroutine starts, on the
                            // composition's thread; the state object for the text is passed, not a
                            // copy of the string.
                            sendText2Image(viewModel, multipartBody, inputText)
                        }
                    },
                    modifier = Modifier.width(70.dp),
                    shape = RoundedCornerShape(5.dp),
                    enabled = inputText.value.isNotBlank() && !isLoading.value,
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp)
                ) {
                    Text("发布")
                }
            }
        }
    ) { padding ->
        Box(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
        ) {
            Column(
                modifier = Modifier.fillMaxSize()
            ) {
                // 图片预览
                Box(
                    modifier = Modifier
                        .width(120.dp)
                        .height(120.dp)
                        .padding(16.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.LightGray)
                ) {
                    // A width of 120dp with 16dp of padding applied before the clip and background
                    // leaves an 88 by 88 dp rounded grey area, inset 16dp, in which the image is
                    // crop-scaled.
                    AsyncImage(
                        model = uri,
                        contentDescription = "配图",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }

                Spacer(modifier = Modifier.height(16.dp))

                // 文本输入框
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                ) {
                    // maxLines 5 limits the visible lines, not the length; the 100-character limit
                    // is enforced only by the counter colour and the publish check.
                    OutlinedTextField(
                        value = inputText.value,
                        onValueChange = { inputText.value = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(150.dp),
                        placeholder = { Text("说点开心和不开心的事吧") },
                        keyboardOptions = KeyboardOptions(
                            capitalization = KeyboardCapitalization.Sentences,
                            autoCorrectEnabled = true,
                            keyboardType = KeyboardType.Text,
                            imeAction = ImeAction.Done
                        ),
                        maxLines = 5,
                        shape = RoundedCornerShape(12.dp),
                    )

                    // The counter turns red from 101 characters, for example 101/100, which
                    // matches the publish check that rejects any length over 100.
                    Text(
                        text = "${inputText.value.length}/100",
                        modifier = Modifier
                            .align(Alignment.End)
                            .padding(top = 4.dp),
                        color = if (inputText.value.length > 100) Color.Red else Color.Gray,
                        style = MaterialTheme.typography.bodySmall
                    )

                }
            }

            // 加载指示器，仅在需要时显示
            if (isLoading.value) {
                // Declared after the Column inside the same Box, so it is drawn on top of the
                // preview and the text field and dims them with 50% black.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.5f)),
                    contentAlignment = Alignment.Center
                ) {
                    Box(
                        modifier = Modifier
                            .width(150.dp)
                            .height(120.dp)
                            .background(
                                color = Color.White,
                                shape = RoundedCornerShape(12.dp)
                            )
                            .padding(16.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Center
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(36.dp),
                                color = Color.Blue,
                                strokeWidth = 3.dp
                            )
                            Spacer(modifier = Modifier.height(12.dp))
                            Text(
                                text = "发布中...",
                                color = Color.Black,
                                fontSize = 14.sp
                            )
                        }
                    }

                }
            }
        }
    }
}
