/*
 * Submits one profile update through UserViewModel's update, which accepts either a multipart body
 * or a name string. An empty username field sends the grid images, packed into a body by
 * CommUtils; otherwise only the typed name is sent.
 */
package cn.selvolio.wushan.ui.theme.screen.user

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import cn.selvolio.wushan.component.gridview.ImageGridViewModel
import cn.selvolio.wushan.utils.CommUtils
import cn.selvolio.wushan.viewmodel.UserViewModel

/**
 * 更新用户信息的异步函数
 *
 * 此函数主要用于根据用户输入的用户名或选中的图片更新用户信息它处理两种情况：
 * 1. 如果需要更新用户名，则使用输入的新用户名更新信息
 * 2. 如果不需要更新用户名（即currentUsername为空），则使用选中的图片更新信息
 *
 * @param viewModel 图片网格视图模型，用于获取选中的图片信息
 * @param context 应用或Activity的上下文，用于处理图片URI
 * @param userViewModel 用户视图模型，用于执行用户信息更新操作
 * @param currentUsername 当前输入的用户名，用于判断是否需要更新用户名
 */
suspend fun submitUserInfo(
    viewModel: ImageGridViewModel,
    context: Context,
    userViewModel: UserViewModel,
    currentUsername: MutableState<String>
) {
    // Only emptiness is checked, so a name of spaces is still sent as a name. The cast to Uri
    // throws ClassCastException for any grid item whose uri holds another type.
    if (currentUsername.value.isEmpty()) {
        // 用户选择了图片更新，获取所有选中的图片
        val images = viewModel.images
        // 从图片中提取URI列表
        val uris = images.map { it.uri as Uri }
        // 将URI列表转换为MultipartBody，用于上传图片
        val body = CommUtils.getMultipartBodyFromUri(context, uris)
        // 使用转换后的图片数据更新用户信息
        userViewModel.update(body)
    } else {
        // 用户选择了用户名更新，直接使用输入的用户名更新信息
        userViewModel.update(currentUsername.value)
    }
}
