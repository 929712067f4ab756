package com.talnebex.styler.sdk

/**
 * Configuration for the Talnebex Styler.
 *
 * ### Kotlin
 * ```kotlin
 * val config = TalnebexStylerConfig(
 *     storeId = "...",
 *     storeKey = "...",
 *     productCode = "SKU-1",
 *     entry = TalnebexStylerEntry.PRODUCT_DETAIL
 * )
 * ```
 *
 * `entry` defaults to `TalnebexStylerEntry.PRODUCT_DETAIL`.
 */
data class TalnebexStylerConfig(
    val storeId: String,
    val storeKey: String,
    val productCode: String,
    val userId: String? = null,
    val entry: TalnebexStylerEntry = TalnebexStylerEntry.PRODUCT_DETAIL,
    val pageURL: String? = null,
    val lookId: String? = null
) {
    /** Optional loader URL override. */
    var loaderURL: String? = null

    /** Optional data API base URL override. */
    var dataApiBaseURL: String? = null

    /** Optional base URL override. */
    var baseURL: String? = null

    /** Provider of an auth token. */
    internal var authTokenProvider: (() -> String)? = null
}
