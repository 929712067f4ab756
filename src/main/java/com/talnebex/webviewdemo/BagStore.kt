/*
 * Keeps a separate bag list for each user key in Compose snapshot state, so readers of items,
 * count or total see updates when a bag or the active user changes. Every change reads the current
 * user's list and writes back a new list. The catalog lambda is called on each add.
 */
package com.talnebex.webviewdemo

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.UUID

/**
 * Per-user bag state: each user key gets its own bag, starting with "GUEST".
 */
class BagStore(private val catalog: () -> List<Product>) {

    /**
     * Stored lists are replaced, never mutated in place, because the state map only registers
     * assignments to its keys.
     */
    private val bagsByUser = mutableStateMapOf<String, List<BagItem>>()
    private var currentUserKey: String by mutableStateOf("GUEST")

    val items: List<BagItem> get() = bagsByUser[currentUserKey] ?: emptyList()
    val count: Int get() = items.size
    val total: Double get() = items.sumOf { DemoPrice.amount(it.price) }

    fun switchUser(userKey: String) {
        currentUserKey = userKey
    }

    fun add(
        productCode: String,
        size: String,
        displayName: String? = null,
        displayBrand: String? = null,
        price: String? = null,
        source: BagItem.Source,
    ) {
        // Each field falls back from the explicit argument to the catalog match; the name then
        // falls back to the product code, so add("A1", "M") with no match gets displayName "A1".
        val matched = catalog().firstOrNull { it.productCode == productCode }
        val item = BagItem(
            productCode = productCode,
            size = size,
            displayName = displayName ?: matched?.name ?: productCode,
            displayBrand = displayBrand ?: matched?.brand,
            price = price ?: matched?.price,
            source = source,
        )
        bagsByUser[currentUserKey] = items + item
    }

    /**
     * Add-another-copy support: create a fresh copy (and updated timestamp) while
     * preserving productCode, size, displayName, displayBrand, price, source.
     */
    fun addAnother(item: BagItem) {
        val copy = item.copy(id = UUID.randomUUID(), addedAt = System.currentTimeMillis())
        bagsByUser[currentUserKey] = items + copy
    }

    /**
     * Any item whose price converts to zero or less makes this true.
     */
    val hasUnpricedItems: Boolean
        get() = items.any { DemoPrice.amount(it.price) <= 0.0 }

    fun remove(item: BagItem) {
        // Removal matches by id, so removing one copy made by addAnother leaves the other copies
        // in the bag.
        bagsByUser[currentUserKey] = items.filterNot { it.id == item.id }
    }

    fun clear() {
        bagsByUser[currentUserKey] = emptyList()
    }
}
