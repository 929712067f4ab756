/*
 * Callback that hands the last entry of units to the bag's addAnother.
 */
package com.talnebex.webviewdemo.ui

import com.talnebex.webviewdemo.BagItem
import com.talnebex.webviewdemo.DemoState

internal class AddAnotherAction(
    private val state: DemoState,
    private val units: List<BagItem>,
) : () -> Unit {
    override fun invoke() {
        // last() throws on an empty list, so units must hold at least one item.
        state.bag.addAnother(item = units.last())
    }
}
