package cn.selvolio.wushan.ui.theme.screen.homeservice

import androidx.compose.runtime.MutableState
import cn.selvolio.wushan.viewmodel.HomeServiceViewModel
import okhttp3.MultipartBody

// 在协程中保存当前输入的内容和图片
internal suspend fun sendText2Image(
    viewModel: HomeServiceViewModel,
    parts: List<MultipartBody.Part>,
    postContent: MutableState<String>,
) {
    viewModel.save(
        parts,
        postContent.value,
        0
    )
}
