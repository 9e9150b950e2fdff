/*
 * Pairs a grid image's id with its URI, which is typed Any.
 */
package cn.selvolio.wushan.component.gridview

data class ImageItem(
    val id: String,
    val uri: Any
)
