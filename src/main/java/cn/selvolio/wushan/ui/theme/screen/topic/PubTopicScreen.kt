/*
 * Renders a form for publishing a topic with a title, body text and up to nine images, then
 * submits it through the TopicViewModel and reacts to the result. The publish button checks the
 * title and body, URL-encodes the body, and launches one of two coroutine tasks depending on
 * whether any images were picked. The result comes back through viewModel.topicState: on Success
 * the screen navigates home, on Error it shows a toast, and both branches clear the local
 * isLoading flag that the button set.
 */
package cn.selvolio.wushan.ui.theme.screen.topic

import android.net.Uri
import android.util.Log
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
import androidx.compose.material3.OutlinedTextField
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
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import cn.selvolio.wushan.component.AdaptiveTextField
import cn.selvolio.wushan.component.CommonLoadingIndicator
import cn.selvolio.wushan.component.ShowToast
import cn.selvolio.wushan.component.gridview.ImageGridScreen
import cn.selvolio.wushan.component.gridview.ImageGridViewModel
import cn.selvolio.wushan.component.gridview.ImageGridViewModelFactory
import cn.selvolio.wushan.navigation.Destination
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.utils.CommUtils
import cn.selvolio.wushan.viewmodel.TopicViewModel
import java.net.URLEncoder
import kotlinx.coroutines.launch

/**
 * The id is passed unchanged to whichever save task runs, and the TopicViewModel defaults to the
 * instance scoped to the current navigation entry.
 */
@Composable
fun PubTopicScreen(navController: NavHostController,viewModel:TopicViewModel = viewModel(),id: Long){
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    // Set to true only by the publish button and set back to false only by the Success and Error
    // branches, so the indicator stays up for as long as topicState remains Loading.
    var isLoading by remember {
        mutableStateOf(false)
    }
    // Passed both to the image view model's factory and to ImageGridScreen, so the picker limit is
    // 9 in both places.
    var maxImages by remember { mutableIntStateOf(9) }
    // The State object is held separately so that the save tasks receive the live holder rather
    // than a copied string.
    val pubTopicTitleState = remember{ mutableStateOf("")}
    var pubTopicTitle by pubTopicTitleState
    var pubTopic by remember{ mutableStateOf("")}
    // The factory is used only when no ImageGridViewModel exists yet for this owner, so a later
    // change to maxImages would not reach an existing instance.
    val imageViewModel: ImageGridViewModel = viewModel(
        factory = ImageGridViewModelFactory(maxImages)
    )
    val state = viewModel.topicState.value
    when(state) {
        is NetworkResult.Success -> {
            Log.d("topic","成功了")
            ///跳转到首页
            isLoading = false
            // Keying on state makes the navigation run once per distinct Success value instead of
            // on every recomposition.
            LaunchedEffect(state) {
                navController.navigate(Destination.Home.route){
                    // popUpTo pops the back stack down to the existing Home entry, so this form is
                    // removed and Back from Home does not return here.
                    popUpTo(Destination.Home.route)
                }
            }
        }
        is NetworkResult.Error -> {
            Log.d("used","========出错了============")
            Log.d("used",state.message.toString())
            isLoading = false
            ShowToast(state.message.toString())
        }
        // Only logs, leaving isLoading as the button set it.
        NetworkResult.Loading -> {
            Log.d("used","========执行中============")
        }
    }
    // Both bounds are 500.dp, so the body field is given a single fixed height.
    val minContentHeight = 500.dp
    val maxContentHeight = 500.dp
    if(isLoading){
        CommonLoadingIndicator()
    }
    // 页面骨架
    Scaffold(
        topBar = {
            // 顶部bar
            Row(modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .padding(start = 10.dp, end = 15.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically) {

                Image(
                    imageVector = Icons.Default.ArrowBackIosNew,
                    contentDescription = "",
                    modifier = Modifier.clickable {
                        // Leaves the form without submitting, and whatever was typed is not sent
                        // anywhere.
                        navController.popBackStack()
                    }
                )
                Text(text = "发布话题")
                Button(
                    onClick = {
                        if(pubTopicTitle.isEmpty()){
                            // Only an exactly empty string is rejected, so a title made only of
                            // spaces passes this check.
                            Toast.makeText(context,"标题不能为空",Toast.LENGTH_SHORT).show()
                            // Returning from the click lambda here means no task is launched and
                            // isLoading stays false.
                            return@Button
                        }
                        if(pubTopic.isEmpty()){
                            Toast.makeText(context,"内容不能为空",Toast.LENGTH_SHORT).show()
                            return@Button
                        }

                        val encodedPubTopic = URLEncoder.encode(pubTopic,"UTF-8")
                        if(imageViewModel.images.isEmpty()){
                            // The text body is already encoded at this point; for example "a b&c"
                            // becomes "a+b%26c".
                            Log.d("imageViewModel",imageViewModel.images.size.toString())
                            coroutineScope.launch(
                                block = SaveTopicNoImgTask(viewModel,encodedPubTopic,id,pubTopicTitleState)
                            )

                        }else{
                            val imageUris = imageViewModel.images.map {
                                // The cast throws ClassCastException for any picked image whose
                                // uri is not an android.net.Uri.
                                it.uri as Uri
                            }
                            // The picked images are converted into multipart parts on the main
                            // thread inside the click handler, before the coroutine starts.
                            val imageParts = CommUtils.getMultipartBodyFromUri(context,imageUris)
                            coroutineScope.launch(
                                block = SaveTopicTask(viewModel,imageParts,encodedPubTopic,id,pubTopicTitleState)
                            )
                        }
                        isLoading = true
                    },
                    modifier = Modifier
                        .width(50.dp)
                        .height(30.dp),
                    shape = RoundedCornerShape(5.dp),
                    contentPadding = PaddingValues(1.dp)) {
                    // The button is only 50 by 30 dp with 1 dp padding, so its label has very
                    // little room.
                    Text(text = "发布",)
                }
            }
        }
    ) { innerPadding ->
        // 主要内容放置在这里
        Box(
            modifier = Modifier
                .fillMaxSize()
        ) {
            //核心内容

            Column(modifier = Modifier
                .padding(innerPadding)
                .imePadding()
                .navigationBarsPadding()) {
                //上传图片文件
                ImageGridScreen(maxImages)
                //标题
                OutlinedTextField(
                    value = pubTopicTitle,
                    onValueChange = { pubTopicTitle = it },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                    placeholder = { Text("输入话题标题") },
                    singleLine = true,
                    maxLines = 1
                )
                //内容
                AdaptiveTextField(
                    text = pubTopic,
                    onTextChange = { pubTopic = it },
                    minHeight = minContentHeight,
                    maxHeight = maxContentHeight,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}
