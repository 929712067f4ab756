package com.talnebex.styler.sdk.presentation

import com.talnebex.styler.sdk.TalnebexCartItem
import com.talnebex.styler.sdk.TalnebexProductLink
import com.talnebex.styler.sdk.TalnebexStylerError

internal interface WebViewKeeperListener {

    fun keeperDidBecomeReady()

    /**
     * Load start, modal mount and product-link opening have empty defaults and may be skipped; the
     * other callbacks must be implemented.
     */
    fun keeperWillStartLoad() {}

    fun keeperDidMountModal() {}

    fun keeperDidFail(error: TalnebexStylerError)

    fun keeperDidRequestClose()

    /**
     * The widget asks the host app to add [item] to its cart. The host reports the outcome
     * through [completion]: `true` on success, `false` on failure.
     */
    fun keeperDidRequestAddToCart(item: TalnebexCartItem, completion: (Boolean) -> Unit)

    fun keeperDidRequestOpenProductLink(link: TalnebexProductLink) {}
}
