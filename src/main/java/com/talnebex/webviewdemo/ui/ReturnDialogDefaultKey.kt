/*
 * Key function that maps every item, whatever it is, to null.
 */
package com.talnebex.webviewdemo.ui

object ReturnDialogDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
