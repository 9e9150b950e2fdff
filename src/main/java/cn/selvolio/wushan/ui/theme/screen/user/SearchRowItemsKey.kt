package cn.selvolio.wushan.ui.theme.screen.user

// Maps a list index to the key of the suggestion row at that index.
internal class SearchRowItemsKey(
    private val key: (item: Any) -> Any,
    private val items: List<List<String>>,
) : (Int) -> Any {
    /**
     * The key function receives the whole row list, not a single string.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
