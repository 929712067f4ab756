package com.talnebex.webviewdemo

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * USD display formatting, always shown in en-US with a "$" sign.
 */
object Money {
    const val CURRENCY = "USD"

    /**
     * Any exception falls back to "$" plus the raw Double, e.g. 12.5 gives "$12.5".
     */
    fun format(amount: Double): String = try {
        val fmt = NumberFormat.getCurrencyInstance(Locale.US)
        fmt.currency = Currency.getInstance("USD")
        fmt.format(amount)
    } catch (t: Throwable) {
        // Fall back to a plain dollar string if formatting fails.
        "$" + amount
    }
}
