/*
 * Click handler for a product's star that records the tapped product code and opens a product-star
 * banner for that code.
 */
package com.talnebex.webviewdemo.ui

import androidx.compose.runtime.MutableState
import com.talnebex.webviewdemo.DemoState
import com.talnebex.webviewdemo.Product

internal class HomeScreenProductStarClick(
    private val product: Product,
    private val tappedLookCode: MutableState<String?>,
    private val state: DemoState,
    private val bannerEntry: MutableState<BannerEntry?>
) : () -> Unit {
    override fun invoke() {
        val productCode = product.productCode
        // A product without a code does nothing here: no code is recorded and no banner opens.
        if (productCode != null) {
            tappedLookCode.value = productCode
            openBanner(state, { bannerEntry.value = it }, BannerEntry.ProductStar(productCode))
        }
    }
}
