package com.talnebex.webviewdemo.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.talnebex.webviewdemo.DemoState
import com.talnebex.webviewdemo.Order

/**
 * Row content of the orders list: shows one [OrderCard] that reports the
 * tapped order through [onSelectOrder].
 */
class OrderItemContent(
    private val items: List<Order>,
    private val state: DemoState,
    private val onSelectOrder: (Order) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val order = items[index]
        // Products are read from state on each composition.
        val products = state.products
        // Keyed on the callback and order, so OrderCard gets the same click lambda across
        // recompositions until either one changes.
        val onClick = remember(onSelectOrder, order) { { onSelectOrder(order) } }
        OrderCard(order, products, onClick)
    }
}
