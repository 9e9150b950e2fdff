/*
 * A content-type function that ignores its item and always returns null.
 */
package cn.selvolio.wushan.component.comment

object CommentItemsNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
