package com.talnebex.styler.sdk.tracking

import android.net.Uri

/// Resolves the tracking URL based on the customer's Data API host.
object TrackingEndpoint {
    private const val DEV_URL = "https://events-dev.example/eventTracking/commitData"
    private const val PROD_URL = "https://events.example/eventTracking/commitData"

    /**
     * Takes no host, so it always gives production.
     */
    val commitDataURL: String get() = PROD_URL

    /// Picks the dev tracking endpoint when the supplied Data API host contains
    /// ".dev."; otherwise defaults to production.
    fun commitDataURL(dataApiBaseURL: String?): String {
        // A null argument or a URL without a host falls back to production. The match ignores
        // case, so "api.DEV.shop.test" picks dev.
        val host = dataApiBaseURL?.let { Uri.parse(it).host }
        return if (host != null && host.lowercase().contains(".dev.")) DEV_URL else PROD_URL
    }
}
