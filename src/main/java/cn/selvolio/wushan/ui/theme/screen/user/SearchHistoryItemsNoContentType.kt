package cn.selvolio.wushan.ui.theme.screen.user

// Default content type of the search history list: none.
internal object SearchHistoryItemsNoContentType : (Any?) -> Any? {
    /**
     * Every item gets null, so no history item is told apart by type.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
