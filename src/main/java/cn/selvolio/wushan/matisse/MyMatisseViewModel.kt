/*
 * View model that builds media-picker configurations with a fixed cap of 9 items and logs the URIs
 * the user picked.
 */
package cn.selvolio.wushan.matisse

import android.util.Log
import androidx.lifecycle.ViewModel
import github.leavesczy.matisse.Matisse
import github.leavesczy.matisse.MediaResource
import github.leavesczy.matisse.MediaType

class MyMatisseViewModel : ViewModel() {
    // 每次最多选 9 张；调用方再按各自剩余数量截取
    fun buildMatisse(mediaType: MediaType) = Matisse(maxSelectable = 9, mediaType = mediaType)

    fun mediaPickerResult(mediaResults: List<MediaResource>?) {
        // A null result is logged as null, and nothing besides logging is done with the selection
        // here.
        Log.d("matisse", "选择结果: ${mediaResults?.map { it.uri }}")
    }
}
