package cn.selvolio.wushan.component.comment

import cn.selvolio.wushan.model.Comment

// 按索引取对应条目的 key
class CommentBottomSheetContentCommentBottomSheetContentLambdaInlinedItemsDefaultClosure24x0x0x0x0x2(
    private val key: (Any) -> Any,
    private val items: List<Comment>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
