package com.talnebex.styler.sdk

/**
 * Entry route the widget opens with.
 */
enum class TalnebexStylerEntry {
    /** Product detail routing (the default). */
    PRODUCT_DETAIL,
    /** Direct Build-a-Look routing. */
    BUILD_A_LOOK,
    /** Direct My Closet routing. */
    MY_CLOSET
}
