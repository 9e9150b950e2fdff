/*
 * Lets the user type a prompt of at most 100 characters and asks the view model to generate images
 * for it. On success it navigates to the selection route with the returned image string and the
 * prompt, each run through routeArg's double URL encoding. A local isLoading flag ties the click
 * to the view model's shared result state: the click sets it, the effect keyed on that state
 * reacts only while it is set, and then clears it on success or error. While loading, a dimmed
 * overlay with a spinner covers the form and the back icon does nothing.
 */
package cn.selvolio.wushan.ui.theme.screen.homeservice

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.viewmodel.HomeServiceViewModel
import java.net.URLEncoder

// 路由参数：导航解码一次，MainScreen 再用 URLDecoder 解码一次，所以编码两次
internal fun routeArg(value: String): String =
    URLEncoder.encode(URLEncoder.encode(value, "UTF-8"), "UTF-8")

// 文字生成配图：输入文字 -> 生成 -> 选图页面
@Composable
fun Text2ImageGenerateScreen(navController: NavHostController, viewModel: HomeServiceViewModel = viewModel()) {
    val context = LocalContext.current
    val prompt = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    // Reading the state's value during composition subscribes this screen to it, so each new
    // result recomposes it and restarts the effect below.
    val result = viewModel.homeServiceState.value
    LaunchedEffect(result) {
        // Without this guard, a Success or Error already held by the view model when the screen is
        // composed again would navigate or toast with no click.
        if (!isLoading.value) return@LaunchedEffect
        when (result) {
            is NetworkResult.Success -> {
                isLoading.value = false
                // Double encoding keeps reserved characters out of the route: a prompt "a/b"
                // becomes "a%2Fb" and then "a%252Fb", so the slash cannot split the path.
                navController.navigate("text2ImageSelectionScreen/${routeArg(result.data.workImages)}/${routeArg(prompt.value)}")
            }

            is NetworkResult.Error -> {
                isLoading.value = false
                Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
            }

            // Loading changes nothing: the flag was already set by the click, and the overlay
            // stays.
            NetworkResult.Loading -> {}
        }
    }
    Scaffold(topBar = {
        Row(
            modifier = Modifier.fillMaxWidth().height(60.dp).padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Back is ignored while a request runs, so the user cannot leave before the result
            // arrives.
            Icon(
                Icons.Filled.ArrowBackIosNew, "返回",
                Modifier.size(24.dp).clickable { if (!isLoading.value) navController.popBackStack() }
            )
            Text("文字配图")
            // Invisible text that still takes space, so SpaceBetween keeps the title centred
            // between the icon and this placeholder.
            Text("占位", modifier = Modifier.alpha(0f))
        }
    }) { padding ->
        Box(modifier = Modifier.padding(padding).fillMaxSize()) {
            Column(modifier = Modifier.padding(horizontal = 16.dp)) {
                // An edit that would pass 100 characters is dropped whole, not cut: a paste of 120
                // characters into an empty field leaves it empty. Length counts UTF-16 chars.
                OutlinedTextField(
                    value = prompt.value,
                    onValueChange = { if (it.length <= 100) prompt.value = it },
                    modifier = Modifier.fillMaxWidth().height(150.dp),
                    placeholder = { Text("说点开心和不开心的事吧") },
                    shape = RoundedCornerShape(12.dp),
                )
                // The flag is set before generateImage so the effect triggered by the new state
                // passes its guard; disabling on blank input or while loading stops empty and
                // duplicate requests.
                Button(
                    onClick = {
                        isLoading.value = true
                        viewModel.generateImage(prompt.value)
                    },
                    modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                    enabled = prompt.value.isNotBlank() && !isLoading.value
                ) {
                    Text("生成配图")
                }
            }
            // Drawn last in the Box, so it sits above the form.
            if (isLoading.value) {
                Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)), Alignment.Center) {
                    CircularProgressIndicator(color = Color.White)
                }
            }
        }
    }
}
