/*
 * Saves the given image parts and the typed text through the view model, URL-encoding the text in
 * UTF-8 first and passing 0 as the last argument.
 */
package cn.selvolio.wushan.ui.theme.screen.homeservice

import androidx.compose.runtime.MutableState
import cn.selvolio.wushan.viewmodel.HomeServiceViewModel
import java.net.URLEncoder
import okhttp3.MultipartBody

// 在协程中保存当前输入的内容和图片
internal suspend fun sendText2Image(
    viewModel: HomeServiceViewModel,
    parts: List<MultipartBody.Part>,
    postContent: MutableState<String>,
) {
    // Example: "a b&c" is sent as "a+b%26c".
    viewModel.save(
        parts,
        URLEncoder.encode(postContent.value, "UTF-8"), // 服务器同发布页一样多解码一次
        0
    )
}
