/*
 * Callback that removes only the last listed unit from the bag on each invocation.
 */
package com.talnebex.webviewdemo.ui

import com.talnebex.webviewdemo.BagItem
import com.talnebex.webviewdemo.DemoState

internal class RemoveLastAction(
    private val state: DemoState,
    private val units: List<BagItem>,
) : () -> Unit {
    override fun invoke() {
        // last() throws on an empty list, so units must hold at least one item.
        state.bag.remove(item = units.last())
    }
}
