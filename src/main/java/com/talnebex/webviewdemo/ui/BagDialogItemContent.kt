/*
 * Renders one lazy-list row: the group at the index becomes a BagLine whose callbacks are action
 * objects bound to state, followed by a divider.
 */
package com.talnebex.webviewdemo.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.talnebex.webviewdemo.BagItem
import com.talnebex.webviewdemo.DemoState

// Item content of the bag dialog's lazy list: one bag line per group, followed by a divider.
internal class BagDialogItemContent(
    private val items: List<List<BagItem>>,
    private val state: DemoState,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items, otherwise List.get throws.
        val group = items[index]
        // The remember keys keep each action object stable across recompositions until state or
        // group changes.
        BagLine(
            group = group,
            catalog = state.products,
            onIncrement = remember(state, group) { AddAnotherAction(state, group) },
            onDecrement = remember(state, group) { RemoveLastAction(state, group) },
            onRemove = remember(group, state) { RemoveAllUnitsAction(group, state) },
        )
        HorizontalDivider(color = SheetTokens.divider)
    }
}
