/*
 * Adapts an item-based span function to the index-based span lambda that a lazy grid takes.
 */
package com.talnebex.webviewdemo.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class HomeScreenItemsSpan(
    private val span: (Any?, Any?) -> Any?,
    private val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        lazyGridItemSpanScope: LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan {
        // Any result that is not a GridItemSpan fails this cast at runtime.
        return span(lazyGridItemSpanScope, items[index]) as GridItemSpan
    }
}
