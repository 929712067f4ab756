/*
 * Renders the shop home screen as a two-column lazy grid with a header, an optional banner,
 * filters and the filtered product cards, and shows every dialog above it from locally remembered
 * flags. The Styler is staged when the screen enters and again whenever the current user changes.
 * Banner taps and the bag's explore action go through openBanner, which records a performance mark
 * and then sets the entry that makes StylerDialog compose. A link tapped inside the Styler sets a
 * StylerRoute that shows either a product detail or the listing; collapse clears both and pushes
 * the product onto state.nav, whose path drives the stacked detail dialogs. The bag, checkout,
 * order-placed and orders dialogs pass control to one another by flipping these flags.
 */
package com.talnebex.webviewdemo.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.talnebex.styler.sdk.TalnebexStyler
import com.talnebex.styler.sdk.TalnebexStylerEntry
import com.talnebex.webviewdemo.Catalog
import com.talnebex.webviewdemo.DemoData
import com.talnebex.webviewdemo.DemoState
import com.talnebex.webviewdemo.EnvironmentStore
import com.talnebex.webviewdemo.Order
import com.talnebex.webviewdemo.Product
import com.talnebex.webviewdemo.ProductCategory
import com.talnebex.webviewdemo.R

@Composable
fun HomeScreen(state: DemoState) {
    val context = LocalContext.current
    // A null category means no category filter; the Filters chips set and clear it.
    var category by remember { mutableStateOf<ProductCategory?>(null) }
    var showFavorites by remember { mutableStateOf(false) }
    var showBag by remember { mutableStateOf(false) }
    var showOrders by remember { mutableStateOf(false) }
    // A bag request raised elsewhere opens the bag here.
    LaunchedEffect(state.bagRequested) {
        if (state.bagRequested) {
            // Resetting the flag changes this effect's key and relaunches it, but the relaunch
            // sees false and does nothing, so a later request can set it to true and fire again.
            state.bagRequested = false
            showBag = true
        }
    }
    var showCheckout by remember { mutableStateOf(false) }
    // A non-null order shows OrderPlacedDialog; checkout's onPlaceOrder sets it and that dialog's
    // dismiss clears it.
    var order by remember { mutableStateOf<Order?>(null) }

    // "Build a Look" flow.
    var bannerErrorText by remember { mutableStateOf("") }
    // Pairs with bannerErrorText, which StylerDialog's onError fills before turning this flag on.
    var showBannerError by remember { mutableStateOf(false) }

    // In-grid flow: the TalnebexStyler dialog, and the product it can hand off to.
    val bannerEntryState = remember { mutableStateOf<BannerEntry?>(null) }
    var bannerEntry by bannerEntryState
    // Only the Styler's onLink sets this; null means no routed dialog is shown.
    var stylerRoute by remember { mutableStateOf<StylerRoute?>(null) }
    var productLinkMissText by remember { mutableStateOf("") }
    var showProductLinkMiss by remember { mutableStateOf(false) }
    // Passed as a shared MutableState to every grid item rather than as a plain value.
    val pressedLookCode = remember { mutableStateOf<String?>(null) }

    // Stage the TalnebexStyler; re-fire whenever the logged-in user changes.
    val userStore = state.userStore
    // Keyed on userStore.current, so a user change cancels this effect and runs it again; it
    // stages with an empty product code string and the Build a Look entry.
    LaunchedEffect(userStore.current) {
        TalnebexStyler.prepare(
            context,
            stylerConfig(state, "", TalnebexStylerEntry.BUILD_A_LOOK),
        )
    }

    // Both filters must pass, and the list is recomputed on each recomposition. With category null
    // and showFavorites false every product is kept; with showFavorites true, only favorites of
    // the chosen category remain.
    val products = state.products.filter {
        (category == null || it.category == category) &&
            (!showFavorites || state.favorites.isFavorite(it))
    }

    val gridState = rememberLazyGridState()

    // The grid uses two fixed columns, and full-width rows get that width through GridItemSpan(2).
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
        state = gridState,
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item(span = { GridItemSpan(2) }) {
            Header(state) { showBag = true }
        }
        // The editorial banner is hidden for the "fwrd" tenant.
        if (EnvironmentStore.get(context).tenantID != "fwrd") {
            item(span = { GridItemSpan(2) }) {
                // Each banner button wraps its Styler entry in BannerEntry.Banner and passes it to
                // openBanner along with a setter for the local entry.
                EditorialBanner { openBanner(state, { bannerEntry = it }, BannerEntry.Banner(it)) }
            }
        }
        item(span = { GridItemSpan(2) }) {
            // Tapping the selected category again clears the filter.
            Filters(
                category,
                { category = if (category == it) null else it },
                showFavorites,
                { showFavorites = it },
            )
        }

        // Items are keyed by productCode, or by name when the code is null, so each card keeps its
        // composition state as filtering adds or removes products around it.
        items(products.size, key = { products[it].productCode ?: products[it].name }) { index ->
            ProductGridItem(index, products, state, pressedLookCode, bannerEntryState)
        }
    }

    // Product detail dialogs, one per pushed entry.
    state.nav.path.forEachIndexed { index, product ->
        key(index, product.productCode ?: product.name) {
            // Each dialog's dismiss calls popTo with its own index in the path; the key combines
            // index and product so stacked dialogs keep separate state.
            ProductDetailDialog(
                state = state,
                product = product,
                onDismiss = { state.nav.popTo(index) },
            )
        }
    }

    // Styler dialog for the open banner entry.
    val entry = bannerEntry
    // Copying bannerEntry into a local val lets the null check smart-cast it. In onError, the
    // message text is set before the entry is cleared and the alert flag raised, so the alert
    // opens showing the new message.
    if (entry != null) {
        StylerDialog(
            state = state,
            productCode = entry.productCode,
            entry = entry.stylerEntry,
            onDismiss = { bannerEntry = null },
            pageUrl = entry.pageURL,
            onError = { error ->
                bannerErrorText = errorMessageFor(error)
                bannerEntry = null
                showBannerError = true
            },
            // An in-page tap routes to the product's detail; shop-more goes to the
            // listing and external links open in the browser.
            onLink = { link ->
                logProductLink("banner entry", link)
                val productCode = link.productCode
                stylerRoute = when {
                    // The branch order matters: the external check comes first, so an external
                    // link that also carries a product code opens the browser, and the route
                    // becomes null so no dialog appears.
                    DemoData.isExternalLink(link.url, link.navsrc) -> {
                        openInBrowser(context, link.url)
                        null
                    }
                    // Shop-more is checked before the product code, so it wins even when a code is
                    // present.
                    link.isShopMore -> StylerRoute.ToListing
                    productCode != null -> {
                        // If the code is not in the loaded products, a product derived from the
                        // code and URL is used instead, so any link with a code routes to a detail
                        // dialog.
                        val hit = Catalog.withCode(state.products, productCode)
                        StylerRoute.ToProduct(hit ?: Catalog.derived(productCode, link.url))
                    }
                    else -> {
                        // Only a non-external, non-shop-more link without a code reaches this
                        // branch; it leaves the route null and raises the miss alert.
                        productLinkMissText = "No product code in " + link.url
                        showProductLinkMiss = true
                        null
                    }
                }
            },
        )
    }

    // Present where an in-page link routed: a product's detail or the listing.
    when (val route = stylerRoute) {
        is StylerRoute.ToProduct -> ProductDetailDialog(
            state = state,
            product = route.product,
            onDismiss = { stylerRoute = null },
            onCollapse = { product ->
                collapse(state, { stylerRoute = it }, { bannerEntry = it }, product)
            },
        )
        // Both routed dialogs use collapse as onCollapse, which closes the Styler and this routed
        // dialog and pushes the chosen product's detail.
        StylerRoute.ToListing -> StylerListingDialog(
            state = state,
            onDismiss = { stylerRoute = null },
            onCollapse = { product ->
                collapse(state, { stylerRoute = it }, { bannerEntry = it }, product)
            },
        )
        // With no route, nothing extra is composed.
        null -> Unit
    }

    if (showProductLinkMiss) {
        AlertDialog(
            onDismissRequest = { showProductLinkMiss = false },
            confirmButton = { TextButton(onClick = { showProductLinkMiss = false }) { Text("OK") } },
            title = { Text("Product not found") },
            text = { Text(productLinkMissText) },
        )
    }

    if (showBag) {
        // onCheckout leaves the bag open under the checkout dialog; placing an order closes both.
        BagDialog(
            state = state,
            onDismiss = { showBag = false },
            onCheckout = { showCheckout = true },
            onExploreStyles = {
                showBag = false
                openBanner(state, { bannerEntry = it }, BannerEntry.Banner(TalnebexStylerEntry.BUILD_A_LOOK))
            },
        )
    }

    if (showOrders) {
        // Dismissing and starting to shop both just close the orders flow.
        OrdersFlow(
            state = state,
            onDismiss = { showOrders = false },
            onStartShopping = { showOrders = false },
        )
    }

    if (showCheckout) {
        CheckoutDialog(
            state = state,
            onDismiss = { showCheckout = false },
            onPlaceOrder = {
                order = it
                showCheckout = false
                showBag = false
            },
        )
    }

    // View orders clears the placed order before opening the orders flow, so the two dialogs are
    // not stacked.
    order?.let { placed ->
        OrderPlacedDialog(
            state = state,
            order = placed,
            onDismiss = { order = null },
            onViewOrders = { order = null; showOrders = true },
        )
    }

    if (showBannerError) {
        AlertDialog(
            onDismissRequest = { showBannerError = false },
            confirmButton = { TextButton(onClick = { showBannerError = false }) { Text("OK") } },
            title = { Text("Couldn't open the Styler") },
            text = { Text(bannerErrorText) },
        )
    }
}

internal fun openBanner(state: DemoState, setEntry: (BannerEntry?) -> Unit, entry: BannerEntry) {
    // The open tap is recorded with TalnebexStyler.isReady as it stands at tap time, before the entry
    // is set and the dialog composes.
    state.perf.markOpenTapped(entry.perfLabel, TalnebexStyler.isReady)
    // With the setters HomeScreen passes, setting the entry recomposes the screen with
    // StylerDialog shown.
    setEntry(entry)
}

/** Close the Styler and its routed dialog, then push the product's detail set to auto-open. */
private fun collapse(
    state: DemoState,
    setRoute: (StylerRoute?) -> Unit,
    setEntry: (BannerEntry?) -> Unit,
    product: Product,
) {
    // Route and entry are cleared first, so both Styler dialogs leave composition.
    // pendingAutoOpenCode is stored before the push, so it is already in place when the path
    // change composes the new detail dialog.
    setRoute(null)
    setEntry(null)
    state.nav.pendingAutoOpenCode = product.productCode
    state.nav.push(product)
}

@Composable
private fun Header(state: DemoState, onBagClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp).height(56.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            "Talnebex Styler",
            modifier = Modifier.weight(1f),
            color = Color(0xFF111111),
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = (-0.5).sp,
        )
        // The count comes from state.bag.count on each recomposition, so the badge tracks the bag.
        BadgedIconButton(
            icon = { Icon(Icons.Filled.ShoppingCart, contentDescription = "Bag") },
            badgeCount = state.bag.count,
            badgeColor = Color(0xFFE5484D),
            onClick = onBagClick,
        )
    }
}

/** Icon button with a count badge. */
@Composable
private fun BadgedIconButton(
    icon: @Composable () -> Unit,
    badgeCount: Int,
    badgeColor: Color,
    onClick: () -> Unit,
) {
    IconButton(onClick = onClick) {
        // The badge slot stays empty when the count is zero or less, so an empty bag shows a plain
        // icon.
        BadgedBox(
            badge = {
                if (badgeCount > 0) {
                    Badge(containerColor = badgeColor, contentColor = Color.White) {
                        Text(badgeCount.toString(), fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    }
                }
            },
        ) {
            icon()
        }
    }
}

@Composable
private fun EditorialBanner(onSelect: (TalnebexStylerEntry) -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(Color(0xFFF2F2F7))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("Build a Look", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            Text(
                "Mix and match pieces on your virtual model, or jump straight into your closet.",
                color = Color.Gray,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Both buttons have weight 1f and split the row evenly; each passes its own Styler
            // entry to onSelect.
            BannerButton("Build a Look", Color.Black, Color.White, Modifier.weight(1f)) {
                onSelect(TalnebexStylerEntry.BUILD_A_LOOK)
            }
            BannerButton("My Closet", Color(0xFFE5E5EA), Color.Black, Modifier.weight(1f)) {
                onSelect(TalnebexStylerEntry.MY_CLOSET)
            }
        }
    }
}

@Composable
private fun BannerButton(
    text: String,
    background: Color,
    textColor: Color,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(background)
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text,
            color = textColor,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Composable
private fun Filters(
    category: ProductCategory?,
    onCategory: (ProductCategory) -> Unit,
    favoritesOnly: Boolean,
    onFavoritesOnly: (Boolean) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // With a category selected, "All" passes that same category back, and HomeScreen's
            // toggle turns it into null. When nothing is selected the tap does nothing: with
            // category null, no callback fires.
            CategoryChip("All", category == null) { if (category != null) onCategory(category) }
            // One chip per enum entry, in declaration order; a chip is drawn as selected only when
            // it equals the current category.
            ProductCategory.entries.forEach { c ->
                CategoryChip(c.displayName, category == c) { onCategory(c) }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Show favorites only",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium,
            )
            Switch(
                checked = favoritesOnly,
                onCheckedChange = onFavoritesOnly,
                colors = SwitchDefaults.colors(checkedTrackColor = Color.Black),
            )
        }
    }
}

@Composable
private fun CategoryChip(text: String, selected: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(18.dp))
            .background(if (selected) Color.Black else Color(0xFFF2F2F7))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    ) {
        Text(text, color = if (selected) Color.White else Color.Black, style = MaterialTheme.typography.bodyMedium)
    }
}

/** Product image over its color-tag background.
 *  @param code optional image code; when set, the image URL is built from it
 *  instead of [Product.imageURL].
 */
@Composable
fun ProductImage(product: Product, modifier: Modifier = Modifier, code: String? = null) {
    // A non-null code builds the URL from the fixed template and ignores product.imageURL. When
    // both are null, no AsyncImage is composed and only the color-tag background shows.
    val resolved = code?.let { "https://cdn.shop.example/images/p4/n/uv/${it}_V1.jpg" } ?: product.imageURL
    // The color-tag background fills the box, so it stays visible wherever the image has not yet
    // drawn.
    Box(modifier = modifier.background(product.colorTag)) {
        if (resolved != null) {
            AsyncImage(
                model = resolved,
                contentDescription = product.name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}

/** Grid card: image, favorite heart toggle, Build a Look button. */
@Composable
fun ProductCard(
    product: Product,
    isFavorite: Boolean,
    onToggleFavorite: () -> Unit,
    onClick: () -> Unit,
    lookCtaPressed: Boolean = false,
    onLookClick: (() -> Unit)? = null,
    hasLook: Boolean = product.hasLook,
) {
    Column(
        modifier = Modifier.clickable(onClick = onClick),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Box {
            ProductImage(product, Modifier.fillMaxWidth().height(180.dp).clip(RoundedCornerShape(18.dp)))
            if (hasLook) {
                // The animation state exists only while hasLook is true. The target is 1.18 while
                // pressed and 1 otherwise, and with a damping ratio of 0.55 the spring overshoots
                // before settling.
                val scale by animateFloatAsState(
                    targetValue = if (lookCtaPressed) 1.18f else 1f,
                    animationSpec = spring(dampingRatio = 0.55f, stiffness = 1500f),
                    label = "lookCtaScale",
                )
                // Both this badge and the heart sit at TopEnd. The heart spans 36dp (20dp icon
                // plus 8dp padding on each side), so a 40dp top padding places the sparkle just
                // below it.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 40.dp, end = 5.dp)
                        .scale(scale)
                        .clip(CircleShape)
                        .background(Color.White.copy(alpha = 0.85f))
                        .border(1.dp, Color(0xFFE4E4E4), CircleShape)
                        .then(if (onLookClick != null) Modifier.clickable(onClick = onLookClick) else Modifier)
                        .padding(6.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_talnebex_sparkle),
                        contentDescription = "Build a Look",
                        modifier = Modifier.size(12.dp),
                        tint = Color.Black,
                    )
                }
            }
            // The heart is drawn after the sparkle, so it is on top, and its own clickable takes
            // the tap so toggling a favorite does not also open the card.
            Icon(
                imageVector = if (isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                contentDescription = if (isFavorite) "Remove from favorites" else "Add to favorites",
                // Red when favorited, black otherwise.
                tint = if (isFavorite) Color.Red else Color.Black,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .clip(CircleShape)
                    .clickable(onClick = onToggleFavorite)
                    .padding(8.dp)
                    .size(20.dp),
            )
        }
        Text(
            product.brand.uppercase(),
            color = Color.Gray,
            letterSpacing = 1.2.sp,
            style = MaterialTheme.typography.labelSmall,
        )
        // Long names are cut at two lines so cards in the same row stay close in height.
        Text(product.name, maxLines = 2, style = MaterialTheme.typography.bodyMedium)
        Text(product.price, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
    }
}
