/*
 * Holds the selected images in Compose snapshot state, with at most maxSelection of them; any add
 * past that limit is dropped without notice.
 */
package cn.selvolio.wushan.component.gridview

import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel

class ImageGridViewModel(private val maxSelection: Int) : ViewModel() {
    private val _images = mutableStateListOf<ImageItem>()
    val images: List<ImageItem> get() = _images

    fun addImage(item: ImageItem) {
        // 可以在此检查是否超过最大数量限制
        if (_images.size < maxSelection) {
            _images.add(item)
        }
    }

    fun removeImage(id: String) {
        // Removes every entry whose id matches; an unknown id changes nothing.
        _images.removeAll { it.id == id }
    }
    fun clearImages(){_images.clear()}
}
