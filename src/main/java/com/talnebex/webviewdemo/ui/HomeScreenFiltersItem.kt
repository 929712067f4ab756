package com.talnebex.webviewdemo.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.talnebex.webviewdemo.ProductCategory
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function3

internal class HomeScreenFiltersItem(
    private val selectedCategory: MutableState<ProductCategory?>,
    private val showFavoritesOnly: MutableState<Boolean>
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
                traceEventStart(-151555413, changed, -1, "com.talnebex.webviewdemo.ui.HomeScreen.<anonymous>.<anonymous>.<anonymous> (HomeScreen.kt:216)")
            }
            // Reading both values here, during composition, makes this item recompose when either
            // filter state changes.
            val selected = selectedCategory.value
            // Both callbacks are remembered once with no keys; because they capture the
            // MutableState objects, they always act on the current value.
            composer.startReplaceGroup(1930603443)
            val categoryState = selectedCategory
            var function1 = composer.rememberedValue()
            if (function1 === Composer.Empty) {
                // Tapping the selected category again clears the filter
                val invoke = { category: ProductCategory ->
                    categoryState.value = if (categoryState.value == category) null else category
                }
                composer.updateRememberedValue(invoke)
                function1 = invoke
            }
            composer.endReplaceGroup()
            val favoritesOnly = showFavoritesOnly.value
            composer.startReplaceGroup(1930608398)
            val favoritesOnlyState = showFavoritesOnly
            var function2 = composer.rememberedValue()
            // Unlike the category toggle, this stores the given flag as is; it never flips the
            // current value.
            if (function2 === Composer.Empty) {
                val invoke = { isFavoritesOnly: Boolean ->
                    favoritesOnlyState.value = isFavoritesOnly
                }
                composer.updateRememberedValue(invoke)
                function2 = invoke
            }
            composer.endReplaceGroup()
            Filters(
                selected,
                (function1 as Function1<ProductCategory, Unit>),
                favoritesOnly,
                (function2 as Function1<Boolean, Unit>),
                composer,
                3120
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
