package com.talnebex.webviewdemo

import java.util.UUID

/**
 * Log entry for a native-bridge event, from either the Styler WebView or the
 * native PDP button.
 */
data class BridgeEvent(
    val id: UUID = UUID.randomUUID(),
    val timestamp: Long = System.currentTimeMillis(),
    val source: Source,
    val productCode: String,
    val size: String,
    val price: String?,
    val quantity: Int?,
    val payloadKeys: List<String>,
    val payloadPreview: String?,
    val resolution: Resolution,
) {
    /**
     * These labels are display text; the WebView label equals BagItem.Source.STYLER's label.
     */
    enum class Source(val label: String) {
        STYLER_WEBVIEW("Talnebex Styler (WebView)"),
        DIRECT_BUTTON("Native PDP button"),
    }

    enum class Resolution(val label: String) {
        SUCCESS("completion(true)"),
        FAILURE("completion(false)"),
    }
}
