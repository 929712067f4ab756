/*
 * Holds one order line's product, size, quantity and unit price, giving each line a random id by
 * default.
 */
package com.talnebex.webviewdemo

import java.util.UUID

/** One purchased line of an order. */
data class OrderLine(
    val id: UUID = UUID.randomUUID(),
    val productCode: String,
    val displayName: String,
    val size: String,
    val quantity: Int,
    val unitPrice: Double,
    val fromStyler: Boolean,
) {
    /**
     * Recomputed on every read, so quantity 2 at unit price 9.5 gives 19.0.
     */
    val lineTotal: Double get() = unitPrice * quantity
}
