/*
 * Builds ImageGridViewModel with the given selection limit for any requested class, casting
 * without checking modelClass.
 */
package cn.selvolio.wushan.component.gridview

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ImageGridViewModelFactory(private val maxSelection: Int) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ImageGridViewModel(maxSelection) as T
}
