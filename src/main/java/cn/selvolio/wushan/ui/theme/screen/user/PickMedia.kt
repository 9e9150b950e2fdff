/*
 * Compresses one picked media item and, on success, adds it to the image grid with a fresh random
 * UUID as its id, then sets the shared saveEnable flag to true. On failure it only shows a short
 * toast.
 */
package cn.selvolio.wushan.ui.theme.screen.user

import android.content.Context
import android.util.Log
import android.widget.Toast

import androidx.compose.runtime.MutableState

import cn.selvolio.wushan.component.Compressor
import cn.selvolio.wushan.component.gridview.ImageGridViewModel
import cn.selvolio.wushan.component.gridview.ImageItem

import github.leavesczy.matisse.MediaResource

import java.util.UUID

/**
 * 此函数异步处理媒体资源的选择和图像压缩
 *
 * @param context 上下文环境，用于访问文件或显示Toast消息
 * @param media 选择的媒体资源，包含URI等信息
 * @param viewModel ImageGridViewModel的实例，用于管理图像列表
 * @param saveEnable 保存启用状态，当有效压缩发生时将其设置为true
 */
suspend fun pickMedia(
    context: Context,
    media: MediaResource,
    viewModel: ImageGridViewModel,
    saveEnable: MutableState<Boolean>
) {
    // 使用Compressor尝试从给定的URI压缩图像
    val compressUri = Compressor.compress(context, media.uri)
    // A null result from Compressor counts as failure. In that case neither the grid nor
    // saveEnable changes, so an earlier true value of saveEnable stays as it was.
    if (compressUri != null) {
        // 在压缩成功时记录日志
        Log.d("压缩", compressUri.toString())
        // 生成一个唯一的ID用于图像项
        val id = UUID.randomUUID().toString()
        // 将压缩后的图像添加到Viewmodel,用于展示
        viewModel.addImage(ImageItem(id, compressUri))
        // 这个代码标志着保存功能已启用
        saveEnable.value = true
    } else {
        // 如果压缩后的URI为null,则向用户显示错误消息
        // 显示错误消息
        Toast.makeText(context, "图片压缩失败", Toast.LENGTH_SHORT).show()
    }
}
