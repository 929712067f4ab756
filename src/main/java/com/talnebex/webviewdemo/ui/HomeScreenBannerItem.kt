package com.talnebex.webviewdemo.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.talnebex.styler.sdk.TalnebexStylerEntry
import com.talnebex.webviewdemo.DemoState
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function3

internal class HomeScreenBannerItem(
    private val state: DemoState,
    private val bannerEntry: MutableState<BannerEntry?>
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
                traceEventStart(-1079442737, changed, -1, "com.talnebex.webviewdemo.ui.HomeScreen.<anonymous>.<anonymous>.<anonymous> (HomeScreen.kt:212)")
            }
            composer.startReplaceGroup(1930595546)
            val state2 = state
            val entry = bannerEntry
            // Only a new DemoState instance rebuilds the callback; otherwise the cached lambda is
            // reused.
            val cond = composer.changedInstance(state2)
            var function1 = composer.rememberedValue()
            if (cond || function1 === Composer.Empty) {
                // Every entry coming from the banner is wrapped as BannerEntry.Banner before
                // homeScreenOpenBanner sees it.
                val invoke = { stylerEntry: TalnebexStylerEntry ->
                    homeScreenOpenBanner(state2, entry, BannerEntry.Banner(stylerEntry))
                }
                composer.updateRememberedValue(invoke)
                function1 = invoke
            }
            composer.endReplaceGroup()
            EditorialBanner(
                (function1 as Function1<TalnebexStylerEntry, Unit>),
                composer,
                0
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
