package com.talnebex.webviewdemo.ui

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.talnebex.webviewdemo.OrderLine
import java.util.UUID

/**
 * Toggles [line] in the [selected] set: removes it when it is already
 * selected, adds it otherwise.
 */
internal class OrderLineToggle(
    private val isSelected: Boolean,
    private val selected: SnapshotStateMap<UUID, Unit>,
    private val line: OrderLine,
) : () -> Unit {
    override fun invoke() {
        // The map acts as a set keyed by line id. isSelected is fixed at construction, not reread
        // from the map.
        if (isSelected) selected.remove(line.id) else selected.put(line.id, Unit)
    }
}
