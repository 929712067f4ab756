package com.talnebex.styler.sdk.support

internal object SDKDefaults {

    /** Placeholder tokens in the host page, replaced before the page is loaded. */
    object Token {
        /**
         * Each token is matched verbatim, braces included, so it must appear exactly like this in
         * HostPage.html.
         */
        const val PRODUCT_CODE = "{{PRODUCT_CODE}}"
        const val LOADER_URL = "{{LOADER_URL}}"
        const val HOST_CONTEXT_JSON = "{{HOST_CONTEXT_JSON}}"
        const val IDENTITY_COOKIES_JS = "{{IDENTITY_COOKIES_JS}}"
        const val CTA_CLASSES = "{{CTA_CLASSES}}"
        const val ADD_TO_CART_TIMEOUT_MS = "{{ADD_TO_CART_TIMEOUT_MS}}"
    }

    /** Asset name of the host page rendered into the WebView. */
    const val HOST_PAGE_ASSET = "HostPage.html"

    /** Timeout for the host app to answer an add-to-cart request. */
    const val ADD_TO_CART_TIMEOUT_MS = 4000

    /** Timeout for widget initialization. */
    const val WIDGET_INIT_TIMEOUT_MS = 120_000L

    /** Timeout for loading the widget configuration. */
    const val WIDGET_CONFIG_TIMEOUT_MS = 10_000

    /** Retry schedule for `widget.open()` polling (120 × 500ms = 60s). */
    const val OPEN_EVAL_MAX_ATTEMPTS = 120
    /**
     * Polling budget is attempts × delay: 120 × 500 ms = 60 s, half of WIDGET_INIT_TIMEOUT_MS.
     */
    const val OPEN_EVAL_RETRY_DELAY_MS = 500L

    /** Cookie max-age for the identity cookies we set on Android. 1 year. */
    const val COOKIE_MAX_AGE_SECONDS = 365L * 24 * 60 * 60

    /** Capacity of the tracking-event queue. */
    const val TRACKING_QUEUE_CAPACITY = 50

    /** Per-request HTTP timeout for tracking events. */
    const val TRACKING_REQUEST_TIMEOUT_MS = 10_000

    /** Timeout for the widget modal to mount. */
    const val MODAL_MOUNT_TIMEOUT_MS = 30_000L
}
