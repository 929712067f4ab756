/*
 * Turns an index into a key by applying the function to that item.
 */
package com.talnebex.webviewdemo.ui

class HomeScreenItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
