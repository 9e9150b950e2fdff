package cn.selvolio.wushan.ui.theme.screen.user

// Default content type of the suggested search rows: none.
internal object SearchRowItemsNoContentType : (Any?) -> Any? {
    /**
     * Every row gets null, so no suggestion row is told apart by type.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
