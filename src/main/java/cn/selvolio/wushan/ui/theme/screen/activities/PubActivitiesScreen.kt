/*
 * Builds the post-publishing screen. A rich-text editor collects a title and an ordered list of
 * content blocks. On submit, these are checked and then passed, with the view model and the title
 * state, to SaveActivitiesTask, which runs in the composition's coroutine scope. The view model's
 * activitiesState decides what happens next: Success navigates to Home and Error shows a toast.
 * isLoading turns on just before the launch and turns off only in those two branches, so the
 * spinner overlay stays up until a result arrives.
 */
package cn.selvolio.wushan.ui.theme.screen.activities

import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import cn.selvolio.wushan.component.ShowToast
import cn.selvolio.wushan.component.richtext.ContentBlock
import cn.selvolio.wushan.component.text.RichTextEditor
import cn.selvolio.wushan.navigation.Destination
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.viewmodel.ActivitiesViewModel
import kotlinx.coroutines.launch

@Composable
fun PubActivitiesScreen(navController: NavHostController) {
    var isLoading by remember { mutableStateOf(false) }
    val context = LocalContext.current
    val activitiesViewModel: ActivitiesViewModel = viewModel()
    val activitiesState by activitiesViewModel.activitiesState

    var contentBlocks by remember { mutableStateOf<List<ContentBlock>>(emptyList()) }
    // The title is kept as a MutableState object rather than only a delegate, so the same state
    // can be handed to SaveActivitiesTask.
    val titleTextState = remember { mutableStateOf("") }
    var titleText by titleTextState
    val scope = rememberCoroutineScope()

    fun submit() {
        val tags = ArrayList<String>()
        val mediaList = ArrayList<Uri>()
        // tags and mediaList grow in parallel, one entry per block. Text adds its text plus a
        // Uri.EMPTY placeholder, and an image adds "index.jpg" plus its uri. For example, [text
        // "hi", image u] gives tags ["hi", "1.jpg"] and media [EMPTY, u], because index counts all
        // blocks, not only images.
        contentBlocks.forEachIndexed { index, block ->
            when (block) {
                is ContentBlock.TextBlock -> {
                    if (block.text == "") {
                        Toast.makeText(context, "文本内容不能为空", Toast.LENGTH_SHORT).show()
                        // Leaves submit at the first empty text block, before the title,
                        // empty-content and image checks run.
                        return
                    }
                    tags.add(block.text)
                    mediaList.add(Uri.EMPTY)
                }

                is ContentBlock.ImageBlock -> {
                    tags.add("$index.jpg")
                    mediaList.add(block.uri)
                }
            }
        }
        if (titleText.isEmpty()) {
            Toast.makeText(context, "标题不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        if (tags.isEmpty()) {
            Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        if (!mediaList.joinToString(";").contains("content://")) {
            Toast.makeText(context, "请选择图片", Toast.LENGTH_LONG).show()
            return
        }
        // Turned on before the launch so the overlay covers the editor while the task runs.
        isLoading = true
        scope.launch(
            block = SaveActivitiesTask(
                tags,
                context,
                mediaList,
                activitiesViewModel,
                titleTextState
            )
        )
    }



    // 监听帖子发布状态
    when (val state = activitiesState) {
        is NetworkResult.Loading -> {}
        is NetworkResult.Success -> {
            // Runs on every recomposition while the state is Success. Keying LaunchedEffect on
            // state makes navigation fire once for each distinct success value.
            isLoading = false
            // 发布成功，导航到首页
            LaunchedEffect(state) {
                navController.navigate(Destination.Home.route) {
                    // Pops back to the existing Home entry, so pressing back from Home does not
                    // reopen this editor.
                    popUpTo(Destination.Home.route)
                }
            }
        }

        is NetworkResult.Error -> {
            state.message?.let { Log.d("aaa", it) }
            isLoading = false
            ShowToast(state.message.toString())
        }
    }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        RichTextEditor(contentBlocks,
            onBlocksChanged = { contentBlocks = it },
            onTitle = { titleText = it },
            modifier = Modifier.fillMaxSize(),
            onClick = { submit() },
            navController = navController

        )
        // 加载动画层
        if (isLoading) {
            // Drawn after the editor inside the same Box, so it sits on top, dims the editor and
            // shows the centred spinner card.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f)),
                contentAlignment = Alignment.Center
            ) {
                Box(
                    modifier = Modifier
                        .size(80.dp)
                        .background(
                            Color.White,
                            shape = RoundedCornerShape(8.dp)
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(40.dp),
                        color = Color.Blue
                    )
                }
            }
        }

    }
}
