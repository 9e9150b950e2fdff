/*
 * Turns a per-item key function into an index-based lookup over one fixed comment list.
 */
package cn.selvolio.wushan.component.comment

import cn.selvolio.wushan.model.Comment

// 按索引取对应条目的 key
class CommentItemsKey(
    private val key: (Any) -> Any,
    private val items: List<Comment>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
