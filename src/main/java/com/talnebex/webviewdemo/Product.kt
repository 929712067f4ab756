package com.talnebex.webviewdemo

import androidx.compose.ui.graphics.Color

/**
 * A lightweight product for the demo's browse surface. Demo data only.
 */
data class Product(
    val name: String,
    val brand: String,
    val price: String,
    val category: ProductCategory,
    val colorTag: Color,
    val isFavorite: Boolean,
    val productCode: String?,
    val hasLook: Boolean,
    val imageURLString: String?,
    val pdpURLString: String? = null,
    /** The demo's variant table; each variant has its own product code. */
    val variants: List<ProductVariant> = emptyList(),
) {
    /** The explicit image url, or a derived demo image for the product code. */
    val imageURL: String? get() = imageURLString ?: productCode?.let { DemoData.derivedImageURL(it) }

    /**
     * Image for an exact variant `code`: the variant's own image if it has one,
     * otherwise a derived demo image for a code other than the base one,
     * otherwise the base image.
     */
    fun imageURLFor(code: String?): String? {
        // A null code means no variant was chosen, so the base image is used.
        if (code == null) return imageURL
        // If variant codes repeat, the first match wins.
        val v = variants.firstOrNull { it.productCode == code }
        // A non-base code whose variant is missing or has no image gets a derived image. The base
        // code falls back to the base image.
        return v?.imageURL
            ?: if (code != productCode) DemoData.derivedImageURL(code) else imageURL
    }
}
