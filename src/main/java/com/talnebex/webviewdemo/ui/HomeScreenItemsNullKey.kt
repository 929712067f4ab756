/*
 * Key function that returns null for every item it is given.
 */
package com.talnebex.webviewdemo.ui

object HomeScreenItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
