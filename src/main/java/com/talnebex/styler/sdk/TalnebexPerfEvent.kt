/*
 * Holds one timing sample: a label, its elapsed milliseconds, and a mark, network or free-form
 * kind.
 */
package com.talnebex.styler.sdk

class TalnebexPerfEvent(
    val label: String,
    val elapsedMs: Int,
    val kind: Kind
) {
    sealed class Kind {
        object Mark : Kind()
        object Net : Kind()
        class Other(val raw: String) : Kind()
    }
}
