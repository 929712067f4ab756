/*
 * Key function that ignores its argument and always returns null.
 */
package com.talnebex.webviewdemo.ui

object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
