package com.talnebex.webviewdemo.ui

/**
 * Maps a lazy-list index to the content type of the item at that index.
 */
class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when index lies outside items; indices must come from this
     * list.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
