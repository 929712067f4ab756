package com.talnebex.webviewdemo.ui

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import com.talnebex.webviewdemo.DemoState
import kotlin.jvm.functions.Function1

/**
 * Grid content builder that holds the screen's captured state and forwards it, with the receiving
 * LazyGridScope last, to homeScreenGridContent.
 */
class HomeScreenLambda28(
    val context: Context,
    val items: List<*>,
    val state: DemoState,
    val state3: MutableState<*>,
    val state4: MutableState<*>,
    val state5: MutableState<*>,
    val state6: MutableState<*>,
    val state7: MutableState<*>
) : Function1<LazyGridScope, Any> {
    override fun invoke(p1: LazyGridScope): Any {
        return homeScreenGridContent(context, items, state, state3, state4, state5, state6, state7, p1)
    }
}
