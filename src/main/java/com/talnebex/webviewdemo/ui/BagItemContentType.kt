/*
 * Adapts a per-item content-type function into a lookup by list index.
 */
package com.talnebex.webviewdemo.ui

private class BagItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * index must be within items' bounds or the list access throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
