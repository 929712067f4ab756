/*
 * Click handler that pushes its product onto state.nav to open it.
 */
package com.talnebex.webviewdemo.ui

import com.talnebex.webviewdemo.DemoState
import com.talnebex.webviewdemo.Product

internal class HomeScreenOpenProduct(
    private val state: DemoState,
    private val product: Product
) : () -> Unit {
    override fun invoke() {
        state.nav.push(product)
    }
}
