package com.talnebex.webviewdemo.ui

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class HomeScreenItemsKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    /**
     * Maps a grid index to its item's key; the index must be within items.
     */
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
