package com.talnebex.webviewdemo.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3

internal class BadgedIconButtonIcon(
    private val icon: Function2<Composer, Int, Unit>
) : Function3<BoxScope, Composer, Int, Unit> {
    override fun invoke(
        boxScope: BoxScope,
        composer: Composer,
        changed: Int
    ) {
        // Same skip rule as the badge box: flags masked to 0x10 plus a skipping composer.
        if (changed and 0x11 == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-143977467, changed, -1, "com.talnebex.webviewdemo.ui.BadgedIconButton.<anonymous>.<anonymous> (HomeScreen.kt:467)")
            }
            // The icon is called with changed = 0, so it gets no change hints from this caller.
            icon.invoke(composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
