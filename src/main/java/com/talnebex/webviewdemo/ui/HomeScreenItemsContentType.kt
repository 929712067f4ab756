/*
 * Turns an index into a content type by applying the function to that item.
 */
package com.talnebex.webviewdemo.ui

class HomeScreenItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
