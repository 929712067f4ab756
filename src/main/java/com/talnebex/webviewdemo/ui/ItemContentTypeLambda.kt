package com.talnebex.webviewdemo.ui

// Maps a lazy list index to the content type of the item at that index.
private class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The index must be below items.size; the content type comes from the item, never the index.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
