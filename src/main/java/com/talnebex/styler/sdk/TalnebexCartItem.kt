/*
 * Wraps one cart line around its raw map, whose price comes from "price" or else "formattedPrice",
 * with numbers turned into text.
 */
package com.talnebex.styler.sdk

class TalnebexCartItem(
    val sku: String,
    val size: String,
    val fromTalnebex: Boolean?,
    val quantity: Int?,
    val raw: Map<String, Any>
) {
    val price: String?
        get() {
            return when (val v = raw["price"] ?: raw["formattedPrice"]) {
                is String -> v
                is Number -> v.toString()
                else -> null
            }
        }
}
