package com.talnebex.styler.sdk

/**
 * Lifecycle listener for [TalnebexStyler].
 */
interface TalnebexStylerListener {

    /**
     * The user tapped the cart in the modal. Call [completion] with the
     * outcome of adding [item] to the cart.
     */
    fun onAddToCart(item: TalnebexCartItem, completion: (Boolean) -> Unit)

    /**
     * The user opened a product link. This method has a default empty
     * implementation so host apps that don't care about this specific callback
     * do not have to override it.
     */
    fun onOpenProductLink(link: TalnebexProductLink) {}

    /**
     * Surfaced non-fatal errors. Optional — the default implementation
     * does nothing.
     */
    fun onError(error: TalnebexStylerError) {}

    /**
     * The modal was dismissed.
     */
    fun onClose()
}
