package cn.selvolio.wushan.component.comment

object CommentBottomSheetContentCommentBottomSheetContentLambdaInlinedItemsDefaultClosure24x0x0x0x0x1 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
