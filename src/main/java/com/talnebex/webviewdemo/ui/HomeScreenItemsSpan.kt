package com.talnebex.webviewdemo.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

class HomeScreenItemsSpan(
    private val span: Function2<Any?, Any?, Any?>,
    private val items: List<Any?>
) : Lambda<GridItemSpan>(2), Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(
        lazyGridItemSpanScope: LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan {
        // Whatever the span function returns is cast to GridItemSpan, so any other type throws
        // ClassCastException here.
        return (span.invoke(lazyGridItemSpanScope, items[index]) as GridItemSpan)
    }
}
