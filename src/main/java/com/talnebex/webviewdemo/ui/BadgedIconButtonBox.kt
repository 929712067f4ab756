package com.talnebex.webviewdemo.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Badge
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import kotlin.jvm.functions.Function3

internal class BadgedIconButtonBox(
    private val badgeCount: Int,
    private val badgeColor: Color
) : Function3<BoxScope, Composer, Int, Unit> {
    override fun invoke(
        boxScope: BoxScope,
        composer: Composer,
        changed: Int
    ) {
        // Skips only when the changed flags mask to 0x10 and the composer allows skipping;
        // otherwise the badge is emitted again.
        if (changed and 0x11 == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Trace start and end are each guarded by the same check, so they stay paired.
            if (isTraceInProgress()) {
                traceEventStart(686676167, changed, -1, "com.talnebex.webviewdemo.ui.BadgedIconButton.<anonymous>.<anonymous> (HomeScreen.kt:462)")
            }
            // A count of zero or below emits no Badge, leaving the box empty; a count of 12 shows
            // as "12".
            if (badgeCount > 0) {
                Badge(
                    containerColor = badgeColor,
                    contentColor = Color.White
                ) {
                    Text(
                        text = badgeCount.toString(),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
