package com.talnebex.webviewdemo

import android.content.Context
import android.net.Uri
import androidx.compose.ui.graphics.Color

object Catalog {
    /** Loads the products from [DemoData]. */
    fun load(context: Context): List<Product> = DemoData.load(context)

    /**
     * An exact product code wins; only if none matches is the first product with a matching
     * variant code returned.
     */
    fun withCode(products: List<Product>, code: String): Product? =
        products.firstOrNull { it.productCode == code } ?: products.firstOrNull { p -> p.variants.any { it.productCode == code } }

    /** Builds a placeholder product for a code from the code and the PDP URL alone. The title is
     *  parsed from the PDP URL slug when possible and otherwise falls back to the code. */
    fun derived(code: String, pdpUrl: String): Product {
        val derivedTitle = titleFromPDPSlug(pdpUrl) ?: code
        return Product(
            name = derivedTitle,
            productCode = code,
            price = "",
            category = ProductCategory.DRESSES,
            colorTag = Color(0.85f, 0.85f, 0.85f),
            isFavorite = false,
            brand = code,
            hasLook = true,
            imageURLString = null,
            pdpURLString = pdpUrl
        )
    }

    /** Parses a readable title from the path segment before the last `dp` segment: splits it on `-`
     *  and capitalizes each word, except listed short words (and/in/of/the/with/on/at/for/to/a)
     *  after the first one, which stay lowercase. Returns null if there is no such slug. */
    private fun titleFromPDPSlug(pdpUrl: String): String? {
        val uri = Uri.parse(pdpUrl)
        val segments = (uri.path ?: "").split("/").filter { it.isNotEmpty() }
        val dpIndex = segments.lastIndexOf("dp")
        // Index -1 means no `dp` segment and 0 means `dp` comes first; either way no slug precedes
        // it.
        if (dpIndex <= 0) return null
        val lowercaseWords = setOf("and", "in", "of", "the", "with", "on", "at", "for", "to", "a")
        val slug = segments[dpIndex - 1]
        // Empty pieces from doubled or edge hyphens are dropped, so an all-hyphen slug gives null.
        val slugWords = slug.split("-").filter { it.isNotEmpty() }
        if (slugWords.isEmpty()) return null
        // For example, "dress-with-a-bow" becomes "Dress with a Bow", while a leading "the"
        // becomes "The".
        return slugWords.mapIndexed { index, word ->
            val lower = word.lowercase()
            if (index > 0 && lowercaseWords.contains(lower)) lower
            else lower.replaceFirstChar { it.uppercase() }
        }.joinToString(" ")
    }
}
