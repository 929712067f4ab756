package com.talnebex.webviewdemo.ui

import com.talnebex.webviewdemo.Product

/**
 * Navigation target: either the product listing or a single product.
 */
sealed interface StylerRoute {

    /**
     * Route to the product listing.
     */
    data object ToListing : StylerRoute

    /**
     * Route to the given product.
     */
    data class ToProduct(val product: Product) : StylerRoute
}
