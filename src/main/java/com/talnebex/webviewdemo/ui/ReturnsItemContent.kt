/*
 * Renders one selectable row of a returns list from the order line at a given index. Selection
 * lives in a snapshot map keyed by line id and shared through the constructor, so a tap on the row
 * adds or removes the line there and the checkbox follows.
 */
package com.talnebex.webviewdemo.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.talnebex.webviewdemo.DemoState
import com.talnebex.webviewdemo.Money
import com.talnebex.webviewdemo.OrderLine
import java.util.UUID

internal class ReturnsItemContent(
    private val items: List<OrderLine>,
    private val selected: SnapshotStateMap<UUID, OrderLine>,
    val state: DemoState,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items.
        val line = items[index]
        val isSelected = selected.containsKey(line.id)
        // A size that is empty or "all" in any case is dropped, so "m" becomes "Size M" while
        // "All" leaves only "Qty 2" in the detail text.
        val size = line.size.takeUnless { it.isEmpty() || it.equals("all", ignoreCase = true) }
        // The click lambda is keyed on isSelected, so it is rebuilt after each toggle rather than
        // keeping a stale flag.
        Box(
            // Tapping a line toggles its selection.
            Modifier.clickable(onClick = remember(isSelected, selected, line) {
                { if (isSelected) { selected.remove(line.id) } else { selected[line.id] = line } }
            }),
            contentAlignment = Alignment.TopStart,
        ) {
            // The checkbox only displays the state, because the Box click does the toggling.
            PurchaseLineRow(
                line.productCode,
                line.displayName,
                null,
                detail = listOfNotNull(size?.let { "Size ${it.uppercase()}" }, "Qty ${line.quantity}").joinToString(" · "),
                price = Money.format(line.lineTotal),
                products = state.products,
                expanded = false,
                onToggle = null,
                lineActions = { Checkbox(checked = isSelected, onCheckedChange = null) },
            )
        }
    }
}
