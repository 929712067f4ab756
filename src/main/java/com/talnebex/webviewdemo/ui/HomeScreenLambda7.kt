package com.talnebex.webviewdemo.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.talnebex.styler.sdk.TalnebexProductLink
import com.talnebex.webviewdemo.DemoState
import kotlin.jvm.functions.Function1

class HomeScreenLambda7(
    val context: Context,
    val state: DemoState,
    val state2: MutableState<*>,
    val state3: MutableState<*>,
    val state4: MutableState<*>
) : Function1<TalnebexProductLink, Any> {
    /**
     * Product-link callback that passes the link, with the captured context and states, to
     * homeScreenOnProductLink and returns its result.
     */
    override fun invoke(p1: TalnebexProductLink): Any {
        return homeScreenOnProductLink(context, state, state2, state3, state4, p1)
    }
}
