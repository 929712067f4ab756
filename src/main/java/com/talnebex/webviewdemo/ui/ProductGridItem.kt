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
internal fun LazyGridItemScope.ProductGridItem(
    index: Int,
    items: List<Product>,
    state: DemoState,
    tappedLookCode: MutableState<String?>,
    bannerEntry: MutableState<BannerEntry?>,
) {
    // index must be within items; an out-of-range index throws here.
    val product = items[index]
    val isFav = state.favorites.isFavorite(product)
    val hasLook = state.lookResolver.hasLook(product)
    // A product without a code is never active, even when no look is tapped and tappedLookCode is
    // null.
    val isActiveLook = product.productCode?.let { it == tappedLookCode.value } ?: false

    // Callbacks are remembered per state/product so the card is not recomposed needlessly.
    val onToggleFavorite: () -> Unit = remember(state, product) { HomeScreenFavoriteClick(state, product) }
    val onShowDetails: () -> Unit = remember(state, product) { HomeScreenOpenProduct(state, product) }
    // Storing the tapped code marks every card with the same code as in the active look on
    // recomposition.
    val onLookTap: () -> Unit = remember(product, state) {
        HomeScreenProductStarClick(product, tappedLookCode, state, bannerEntry)
    }

    ProductCard(
        product = product,
        isFavorite = isFav,
        onToggleFavorite = onToggleFavorite,
        onClick = onShowDetails,
        lookCtaPressed = isActiveLook,
        onLookClick = onLookTap,
        hasLook = hasLook,
    )
}
