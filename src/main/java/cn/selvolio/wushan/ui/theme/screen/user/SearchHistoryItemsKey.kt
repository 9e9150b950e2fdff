package cn.selvolio.wushan.ui.theme.screen.user

// Maps a list index to the key of the history item at that index.
internal class SearchHistoryItemsKey(
    private val key: (item: Any) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    /**
     * Indexes the list directly; an out-of-range index throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
