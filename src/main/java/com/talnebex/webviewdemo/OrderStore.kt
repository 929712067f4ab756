package com.talnebex.webviewdemo

import androidx.compose.runtime.mutableStateListOf
import java.util.Locale
import java.util.UUID

/**
 * Demo order store, built from the user's bag items.
 * Order ids are `R` followed by a 9-digit number.
 */
class OrderStore {
    private val _orders = mutableStateListOf<Order>()
    val orders: List<Order> get() = _orders

    /** Freeze the current bag into a 9-digit-numbered order (newest first). */
    fun place(items: List<BagItem>): Order {
        val order = Order(
            orderId = makeOrderId(),
            placedAt = System.currentTimeMillis(),
            lines = items.map { item ->
                OrderLine(
                    productCode = item.productCode,
                    displayName = item.displayName,
                    size = item.size,
                    quantity = 1,
                    unitPrice = DemoPrice.amount(item.price),
                    fromStyler = item.source == BagItem.Source.STYLER,
                )
            },
        )
        // Inserting at index 0 keeps the list newest first.
        _orders.add(0, order)
        return order
    }

    /**
     * Marks the given lines of an order as returned. Unknown order ids are ignored.
     */
    fun markReturned(orderId: String, lineIds: Set<UUID>) {
        val i = _orders.indexOfFirst { it.orderId == orderId }
        if (i < 0) return
        val o = _orders[i]
        // Only the first order with this id is updated, and it is swapped for a copy so the state
        // list records the change.
        _orders[i] = o.copy(returnedLineIds = o.returnedLineIds + lineIds)
    }

    /** `R123456789` — the R header + exactly 9 zero-padded digits. */
    private fun makeOrderId(): String {
        // The random number is drawn from 0 to 999,999,999, and %09d left-pads it, so 42 becomes
        // R000000042.
        val nine = String.format(Locale.US, "%09d", (0 until 1_000_000_000).random())
        return "R$nine"
    }
}
