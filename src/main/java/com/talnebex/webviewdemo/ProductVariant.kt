/*
 * Holds one product variant of a product.
 */
package com.talnebex.webviewdemo

data class ProductVariant(
    val productCode: String,
    val colorLabel: String,
    val hasLook: Boolean,
    val images: List<String>,
) {
    /**
     * Null when images is empty; otherwise the first listed image.
     */
    val imageURL: String? get() = images.firstOrNull()
}
