/*
 * Maps each category constant to a display label and parses loose text into a category.
 */
package com.talnebex.webviewdemo

enum class ProductCategory(val displayName: String) {
    DRESSES("Dresses"),
    TOPS("Tops"),
    OUTERWEAR("Outerwear"),
    DENIM("Denim"),
    SHOES("Shoes"),
    ACCESSORIES("Accessories");

    companion object {
        /**
         * Matches constant names ignoring case, so "tops" gives TOPS; any unmatched or empty value
         * falls back to DRESSES.
         */
        fun fromJson(value: String): ProductCategory =
            entries.find { it.name.equals(value, true) } ?: DRESSES
    }
}
