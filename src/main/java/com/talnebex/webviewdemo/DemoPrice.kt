package com.talnebex.webviewdemo

/** Price helpers used by the demo UI. */
object DemoPrice {

    /** Best-effort numeric value of a display string (drops currency symbols). */
    fun amount(display: String?): Double {
        // Keeps only digits and dots, so "$1,299.00" becomes "1299.00".
        val s = display?.filter { it.isDigit() || it == '.' } ?: return 0.0
        // Null, empty or unparsable text, such as "1.2.3", yields 0.0.
        return s.toDoubleOrNull() ?: 0.0
    }
}
