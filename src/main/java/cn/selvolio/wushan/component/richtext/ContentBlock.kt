/*
 * Models rich-text content as either text or image blocks, each with a string id that defaults to
 * a random UUID.
 */
package cn.selvolio.wushan.component.richtext

import android.net.Uri

import java.util.UUID

sealed class ContentBlock {
    abstract val id: String

    /**
     * The text is a var, so it can be edited while the block keeps its id.
     */
    data class TextBlock(
        override val id: String = generateId(),
        var text: String = ""
    ) : ContentBlock()

    data class ImageBlock(
        override val id: String = generateId(),
        val uri: Uri
    ) : ContentBlock()

    companion object {
        /**
         * A fresh random UUID on each call makes default ids unique in practice, but explicitly
         * passed ids are not checked.
         */
        private fun generateId(): String = UUID.randomUUID().toString()
    }
}
