/*
 * Shows the semicolon-separated image URLs from the route in a two-column grid and lets the user
 * pick one. The next button downloads the picked image into the app's cache, wraps it in a
 * FileProvider content URI and navigates to the text-to-image route with that URI and the initial
 * text, both double-encoded by routeArg. The selection is a remembered index highlighted with a
 * theme-coloured border. isLoading disables the button while the download runs.
 */
package cn.selvolio.wushan.ui.theme.screen.homeservice

import android.widget.Toast
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.navigation.NavHostController
import cn.selvolio.wushan.ui.theme.THEME
import coil3.compose.AsyncImage
import java.io.File
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// 选图页面：从生成的图片中选一张，存为本地图片后进入文字配图发布页
@Composable
fun Text2ImageSelectionScreen(navController: NavHostController, imagePath: String, initialText: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Recomputed only when imagePath changes. Blank entries are dropped: "a;b;" gives ["a", "b"],
    // and an empty path gives an empty list, which keeps the next button disabled.
    val images = remember(imagePath) { imagePath.split(";").filter { it.isNotBlank() } }
    // Index into images; starting at 0 preselects the first image.
    val selected = remember { mutableIntStateOf(0) }
    val isLoading = remember { mutableStateOf(false) }
    Scaffold(topBar = {
        Row(
            modifier = Modifier.fillMaxWidth().height(60.dp).padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Filled.ArrowBackIosNew, "返回", Modifier.size(24.dp).clickable { navController.popBackStack() })
            Text("选择配图")
            Button(
                onClick = {
                    isLoading.value = true
                    scope.launch(Dispatchers.Main) { // 下载后回到主线程提示、导航
                        // 上传只接受 content:// 图片，先把选中的图片存到缓存目录
                        val uri = runCatching {
                            // Blocking network and file work runs on the IO dispatcher.
                            // runCatching turns any exception there, such as a failed download or
                            // an authority the provider does not know, into a null uri and the
                            // failure toast.
                            withContext(Dispatchers.IO) {
                                // The file name is fixed, so each download overwrites the previous
                                // one.
                                val file = File(context.cacheDir, "text2image.jpg")
                                // use closes both streams even when the copy throws.
                                URL(images[selected.intValue]).openStream().use { input ->
                                    file.outputStream().use { input.copyTo(it) }
                                }
                                // The authority must match a provider declared for packageName +
                                // ".provider", and the file must lie under a path that provider
                                // exposes; otherwise getUriForFile throws
                                // IllegalArgumentException.
                                FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
                            }
                        }.getOrNull()
                        // Cleared before either branch, so after a failure the button is enabled
                        // again for a retry.
                        isLoading.value = false
                        if (uri == null) {
                            Toast.makeText(context, "图片下载失败", Toast.LENGTH_SHORT).show()
                        } else {
                            // The content URI contains slashes and a colon, which the double
                            // encoding keeps out of the route's path segments.
                            navController.navigate("text2ImageScreen/${routeArg(uri.toString())}/${routeArg(initialText)}")
                        }
                    }
                },
                enabled = images.isNotEmpty() && !isLoading.value,
                shape = RoundedCornerShape(5.dp),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp)
            ) {
                Text("下一步")
            }
        }
    }) { padding ->
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier.padding(padding).padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Every image gets a 3 dp border and only its colour changes, so selecting one does
            // not shift the layout; a tap just stores the index.
            itemsIndexed(images) { index, url ->
                AsyncImage(
                    model = url,
                    contentDescription = "配图",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .aspectRatio(1f)
                        .clip(RoundedCornerShape(8.dp))
                        .border(3.dp, if (index == selected.intValue) Color.THEME else Color.Transparent, RoundedCornerShape(8.dp))
                        .clickable { selected.intValue = index }
                )
            }
        }
    }
}
