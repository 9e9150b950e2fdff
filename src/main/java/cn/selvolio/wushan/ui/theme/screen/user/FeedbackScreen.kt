package cn.selvolio.wushan.ui.theme.screen.user

import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import cn.selvolio.wushan.component.AdaptiveTextField
import cn.selvolio.wushan.component.CommonLoadingIndicator
import cn.selvolio.wushan.component.gridview.ImageGridScreen
import cn.selvolio.wushan.component.gridview.ImageGridViewModel
import cn.selvolio.wushan.component.gridview.ImageGridViewModelFactory
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.utils.CommUtils
import cn.selvolio.wushan.viewmodel.FeedbackViewModel
import kotlinx.coroutines.launch

// 意见反馈：文字 + 图片
@Composable
fun FeedbackScreen(navController: NavHostController, viewModel: FeedbackViewModel = viewModel()) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val content = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val imageGridViewModel = viewModel<ImageGridViewModel>(factory = ImageGridViewModelFactory(4))

    when (val state = viewModel.feedbackState.value) {
        is NetworkResult.Success -> LaunchedEffect(state) {
            isLoading.value = false
            Toast.makeText(context, "感谢您的反馈", Toast.LENGTH_SHORT).show()
            navController.popBackStack()
        }

        is NetworkResult.Error -> LaunchedEffect(state) {
            isLoading.value = false
            Toast.makeText(context, state.message, Toast.LENGTH_SHORT).show()
        }

        NetworkResult.Loading -> {}
    }

    Scaffold(topBar = {
        Row(
            modifier = Modifier.fillMaxWidth().height(60.dp).padding(start = 10.dp, top = 10.dp, end = 15.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(Icons.Default.ArrowBackIosNew, "返回", Modifier.clickable { navController.popBackStack() })
            Text("意见反馈")
            Button(
                onClick = {
                    if (content.value.isBlank()) {
                        Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show()
                        return@Button
                    }
                    // 接口是 multipart，至少要有一张图片
                    if (imageGridViewModel.images.isEmpty()) {
                        Toast.makeText(context, "请选择图片", Toast.LENGTH_SHORT).show()
                        return@Button
                    }
                    isLoading.value = true
                    val parts = CommUtils.getMultipartBodyFromUri(context, imageGridViewModel.images.map { it.uri as Uri })
                    scope.launch(block = SaveFeedbackTask(viewModel, parts, context, content, isLoading))
                },
                modifier = Modifier.width(50.dp).height(30.dp),
                enabled = !isLoading.value,
                shape = RoundedCornerShape(5.dp),
                contentPadding = PaddingValues(1.dp)
            ) {
                Text("提交")
            }
        }
    }) { paddingValues ->
        Column(modifier = Modifier.fillMaxSize().padding(paddingValues).imePadding()) {
            ImageGridScreen(4)
            AdaptiveTextField(content.value, { content.value = it }, 300.dp, 300.dp, Modifier.fillMaxWidth())
        }
    }
    if (isLoading.value) {
        CommonLoadingIndicator()
    }
}
