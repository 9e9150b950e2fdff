package cn.selvolio.wushan.ui.theme.screen.user

// Maps a list index to the content type of the suggestion row at that index.
internal class SearchRowItemsContentType(
    private val contentType: (item: Any) -> Any?,
    private val items: List<List<String>>,
) : (Int) -> Any? {
    /**
     * Passes the whole row, like the key mapper; out-of-range indexes throw.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
