package com.talnebex.webviewdemo.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.talnebex.webviewdemo.DemoState
import com.talnebex.webviewdemo.Product

/**
 * Builds the card-level callbacks for one grid cell and renders the [ProductCard].
 * Pure wiring — no card visuals live here (those are in [ProductCard]).
 */
@Composable
fun LazyGridItemScope.ProductGridItem(
    index: Int,
    items: List<Product>,
    state: DemoState,
    tappedLookCode: MutableState<String?>,
    bannerEntry: MutableState<Any?>,
) {
    // index must be within items; an out-of-range index throws here.
    val product = items[index]
    val isFav = state.favorites.isFavorite(product)
    val hasLook = state.lookResolver.hasLook(product)
    // A product without a code is never active, even when no look is tapped and tappedLookCode is
    // null.
    val isActiveLook = product.productCode?.let { it == tappedLookCode.value } ?: false

    // Callbacks are remembered per state/product so the card is not recomposed needlessly.
    val onToggleFavorite: () -> Unit = remember(state, product) {
        { state.favorites.toggle(product) }
    }
    val onShowDetails: () -> Unit = remember(state, product) {
        { state.openProduct(product) }
    }
    val onLookTap: () -> Unit = remember(product, state) {
        {
            // Storing the tapped code marks every card with the same code as in the active look on
            // recomposition.
            tappedLookCode.value = product.productCode
            bannerEntry.value = state.lookResolver.resolve(product)
        }
    }

    ProductCard(
        product = product,
        isFavorite = isFav,
        onToggleFavorite = onToggleFavorite,
        onShowDetails = onShowDetails,
        isInActiveLook = isActiveLook,
        onLookTap = onLookTap,
        hasLook = hasLook,
    )
}
