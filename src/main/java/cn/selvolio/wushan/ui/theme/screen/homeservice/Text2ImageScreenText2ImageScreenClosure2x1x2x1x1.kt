package cn.selvolio.wushan.ui.theme.screen.homeservice

import androidx.compose.runtime.MutableState
import cn.selvolio.wushan.viewmodel.HomeServiceViewModel
import kotlinx.coroutines.CoroutineScope
import okhttp3.MultipartBody

// 在协程中保存当前输入的内容和图片
internal class Text2ImageScreenText2ImageScreenClosure2x1x2x1x1(
    private val viewModel: HomeServiceViewModel,
    private val parts: List<MultipartBody.Part>,
    private val postContent: MutableState<String>,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.save(
            parts,
            postContent.value,
            0
        )
    }
}
