/*
 * Compresses a picked image and, when the compressor returns a URI, adds it to the view model
 * under a new id; a null result shows a toast instead.
 */
package cn.selvolio.wushan.component.gridview

import android.content.Context
import android.util.Log
import android.widget.Toast

import cn.selvolio.wushan.component.Compressor

import github.leavesczy.matisse.MediaResource

import java.util.UUID

suspend fun addCompressedImage(
    context: Context,
    media: MediaResource,
    viewModel: ImageGridViewModel
) {
    // 压缩图片（耗时操作）
    val compressedUri = Compressor.compress(context, media.uri)
    compressedUri?.let {
        Log.d("压缩", it.toString())
        // A random UUID gives each image its own id, so removeImage drops only this one.
        val id = UUID.randomUUID().toString()
        viewModel.addImage(ImageItem(id, it))
    } ?: Toast.makeText(context, "图片压缩失败", Toast.LENGTH_SHORT).show()
}
