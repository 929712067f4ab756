package com.talnebex.webviewdemo

/**
 * Runtime capabilities of a store.
 */
data class TenantCapabilities(
    /** Look-resolve endpoint and its origin, or null when the store has none. */
    val lookResolve: LookResolve? = null,
    /** Tenant-owned product-image URL template with a `{code}` placeholder,
     *  or null when there is none. */
    val productImageTemplate: String? = null,
    /** True when the product page URL is derived from the product code. */
    val derivesPDPURL: Boolean = false
) {
    data class LookResolve(val url: String, val origin: String)

    /**
     * Tenant-owned product-image URL for `code`, or null. With template "img/{code}.jpg", code
     * "A1" gives "img/A1.jpg"; every placeholder is replaced.
     */
    fun imageURLForCode(code: String): String? =
        productImageTemplate?.replace("{code}", code)

    /**
     * All defaults: no look resolve, no image template, PDP URL not derived.
     */
    companion object {
        val DATA_FILE_ONLY = TenantCapabilities()
    }
}
