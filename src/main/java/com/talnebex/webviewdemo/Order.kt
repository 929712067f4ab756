package com.talnebex.webviewdemo

import java.util.UUID

/**
 * A purchase and its line items.
 */
data class Order(
    val orderId: String,
    val placedAt: Long,
    val lines: List<OrderLine>,
    /** Line-item ids that have been returned. The [returnableLines] are the remainder. */
    val returnedLineIds: Set<UUID> = emptySet(),
) {
    /**
     * Includes returned lines; returns do not reduce this total.
     */
    val total: Double get() = lines.sumOf { it.lineTotal }
    /**
     * Returned ids that match no line have no effect here.
     */
    val returnableLines: List<OrderLine> get() = lines.filterNot { it.id in returnedLineIds }
    /** True once every line has been returned (nothing left to refund). */
    val isFullyReturned: Boolean get() = returnableLines.isEmpty()
}
