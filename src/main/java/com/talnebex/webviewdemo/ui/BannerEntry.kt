package com.talnebex.webviewdemo.ui

import com.talnebex.styler.sdk.TalnebexStylerEntry
import com.talnebex.webviewdemo.DemoData

/**
 * An entry shown as a banner: either a styler space ([Banner]) or a product star ([ProductStar]).
 * A product star maps to the product-detail space and to the page for its product code; a banner
 * maps to its own space and to the editorial page.
 */
internal sealed interface BannerEntry {
    val stylerEntry: TalnebexStylerEntry
        get() = when (this) {
            is Banner -> entry
            is ProductStar -> TalnebexStylerEntry.PRODUCT_DETAIL
        }

    /**
     * A banner has no product code and yields an empty string, which is not a real code.
     */
    val productCode: String
        get() = when (this) {
            is Banner -> ""
            is ProductStar -> code
        }

    /**
     * Every banner space other than MY_CLOSET gets the "Build a Look" label. A star's label
     * includes its code.
     */
    val perfLabel: String
        get() = when (this) {
            is Banner -> if (entry == TalnebexStylerEntry.MY_CLOSET) "My Closet" else "Build a Look"
            is ProductStar -> "PLP star - $code"
        }

    val pageURL: String?
        get() = when (this) {
            is Banner -> DemoData.editorialURL
            is ProductStar -> DemoData.pageURLForProductCode(code)
        }

    data class Banner(val entry: TalnebexStylerEntry) : BannerEntry

    data class ProductStar(val code: String) : BannerEntry
}
