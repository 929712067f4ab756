package com.talnebex.webviewdemo

import androidx.compose.runtime.mutableStateMapOf

/**
 * Local favorites, persisted in process memory for the session. Stored as a
 * snapshot state map keyed by productCode.
 */
class FavoritesStore(seed: List<Product>) {
    /** Keyed by productCode. Seeded from the products' favorite flags. */
    private val favorited = mutableStateMapOf<String, Unit>().apply {
        // Products sharing a code collapse to one entry; products without a code are skipped.
        for (product in seed) {
            if (product.isFavorite && product.productCode != null) {
                put(product.productCode, Unit)
            }
        }
    }

    /**
     * Products without a code cannot be tracked, so their own flag is reported.
     */
    fun isFavorite(product: Product): Boolean =
        product.productCode?.let { favorited.containsKey(it) } ?: product.isFavorite

    /** Toggle, returning the new favorite state. */
    fun toggle(product: Product): Boolean {
        // Without a code nothing changes and the unchanged flag is returned.
        val code = product.productCode ?: return product.isFavorite
        return if (favorited.containsKey(code)) {
            favorited.remove(code); false
        } else {
            favorited[code] = Unit; true
        }
    }
}
