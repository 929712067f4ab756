package com.talnebex.webviewdemo.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.talnebex.webviewdemo.DemoState
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function3

internal class HomeScreenHeaderItem(
    private val state: DemoState,
    private val showBag: MutableState<Boolean>
) : Function3<LazyGridItemScope, Composer, Int, Unit> {
    override fun invoke(
        lazyGridItemScope: LazyGridItemScope,
        composer: Composer,
        changed: Int
    ) {
        if (changed and 0x11 == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(636264052, changed, -1, "com.talnebex.webviewdemo.ui.HomeScreen.<anonymous>.<anonymous>.<anonymous> (HomeScreen.kt:203)")
            }
            // The replace group gives the remembered click handler a stable slot in the
            // composition.
            composer.startReplaceGroup(1930583526)
            val show = showBag
            // Created once with no keys and reused afterwards; it captures the showBag state
            // object, not its value, so setting true still reaches the live state.
            var function0 = composer.rememberedValue()
            if (function0 === Composer.Empty) {
                val invoke = { show.value = true }
                composer.updateRememberedValue(invoke)
                function0 = invoke
            }
            composer.endReplaceGroup()
            Header(
                state,
                (function0 as Function0<Unit>),
                composer,
                48
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
