package com.talnebex.styler.sdk.support

/** Log entry points of the SDK; the calls currently emit nothing. */
internal object ZLog {

    /**
     * Messages are lambdas, and the empty bodies never invoke them, so no message string is built.
     */
    private const val TAG = "TalnebexStyler"

    /** Widget open flow. */
    fun open(message: () -> String) {
    }

    /** Loader hook. */
    fun hook(message: () -> String) {
    }

    /** Error cases. */
    fun error(message: () -> String) {
    }

    /** Debug output. */
    fun debug(message: () -> String) {
    }

}
