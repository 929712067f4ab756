/*
 * Callback that removes every listed unit from the bag, one remove call per entry.
 */
package com.talnebex.webviewdemo.ui

import com.talnebex.webviewdemo.BagItem
import com.talnebex.webviewdemo.DemoState

internal class RemoveAllUnitsAction(
    private val units: List<BagItem>,
    private val state: DemoState,
) : () -> Unit {
    override fun invoke() {
        // An empty units list makes no calls and leaves the bag unchanged.
        units.forEach { state.bag.remove(item = it) }
    }
}
