/*
 * Click handler that toggles a product's favorite flag in the shared demo state and sends a
 * tracking event only when the product becomes a favorite.
 */
package com.talnebex.webviewdemo.ui

import com.talnebex.styler.sdk.TalnebexTracker
import com.talnebex.webviewdemo.DemoState
import com.talnebex.webviewdemo.Product

internal class HomeScreenFavoriteClick(
    private val state: DemoState,
    private val product: Product
) : () -> Unit {
    override fun invoke() {
        val isFavorite = state.favorites.toggle(product)
        val productCode = product.productCode
        // The event fires only when toggle returns true and the product has a code.
        if (isFavorite && productCode != null) {
            TalnebexTracker.track(
                "host_button_click",
                mapOf(
                    "button" to "favorite",
                    "product_code" to productCode,
                    "page_type" to "PLP"
                ),
                "ProductList"
            )
        }
    }
}
