package com.talnebex.styler.sdk.loading

// Any field can be null; callers should fall back when a value is missing.
internal data class WidgetConfigResult(
    val publicSiteURL: String?,
    val loaderURL: String?,
    val userIdCookieName: String?,
    val shopMoreURL: String?
)
