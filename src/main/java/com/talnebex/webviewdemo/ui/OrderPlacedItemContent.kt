/*
 * Renders one lazy-list row per group of order lines, using the group's first line for product
 * details and summing the whole group for the price.
 */
package com.talnebex.webviewdemo.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.talnebex.webviewdemo.DemoState
import com.talnebex.webviewdemo.Money
import com.talnebex.webviewdemo.OrderLine

internal class OrderPlacedItemContent(
    private val items: List<List<OrderLine>>,
    private val state: DemoState,
) {
    // Renders one grouped order line; the group shares product and size.
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val lines = items[index]
        // Throws on an empty group, so every group needs at least one line.
        val first = lines.first()
        // Empty or "all" sizes get no label; size "m" with three lines shows "Size M · Qty 3".
        val size = first.size.takeIf { it.isNotEmpty() && !it.equals("all", ignoreCase = true) }
        PurchaseLineRow(
            first.productCode,
            first.displayName,
            null,
            listOfNotNull(
                size?.uppercase()?.let { "Size $it" },
                "Qty ${lines.size}",
            ).joinToString(" · "),
            Money.format(lines.sumOf { it.lineTotal }),
            state.products,
        )
    }
}
