package com.talnebex.styler.sdk

/**
 * Errors surfaced by [TalnebexStyler].
 *
 * Delivered through [TalnebexStylerListener.onError].
 * `onError` has a default no-op implementation, so it is optional to override.
 */
sealed class TalnebexStylerError : Exception() {

    /** The loader script failed to load; the URL is stored. */
    class LoaderLoadFailed(val url: String) : TalnebexStylerError()

    /** The modal didn't mount within the expected window. */
    object ModalMountTimeout : TalnebexStylerError()

    /** The internal WebView reported a navigation/load failure. */
    class WebViewNavigationFailed(val description: String) : TalnebexStylerError()

    /** The host's page is no longer available. */
    object HostPageUnavailable : TalnebexStylerError()

    /** The styler widget did not finish initialising in time. */
    object WidgetInitTimeout : TalnebexStylerError()
}
