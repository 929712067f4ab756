/*
 * Describes one bag entry. Each instance gets its own random id and creation time by default, so
 * two entries with the same product fields are still unequal.
 */
package com.talnebex.webviewdemo

import java.util.UUID

data class BagItem(
    val id: UUID = UUID.randomUUID(),
    val productCode: String,
    val size: String,
    val displayName: String,
    val displayBrand: String?,
    val price: String?,
    val addedAt: Long = System.currentTimeMillis(),
    val source: Source,
) {
    enum class Source(val label: String) {
        STYLER("Talnebex Styler (WebView)"),
        DIRECT("Add to Bag button"),
    }
}
