package cn.selvolio.wushan.ui.theme.screen.user

// Maps a list index to the content type of the history item at that index.
internal class SearchHistoryItemsContentType(
    private val contentType: (item: Any) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    /**
     * Same direct index lookup as the key mapper; out-of-range indexes throw.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
