/*
 * Renders a full-screen product page in a dialog with a header, an image gallery, color swatches,
 * details, a pinned add-to-bag bar and an added-to-bag toast. ProductDetailContent holds the
 * page's local state: the selected variant code, the Styler's visibility, any shared look id, the
 * layered link destination and the error and alert flags. The selected code feeds the gallery, the
 * swatch label, the Styler setup and the bag entry. Styler links are routed to a browser, a
 * listing dialog or a nested product dialog layered on top of this one. collapse clears those
 * layers and pushes a product onto the nav stack with pendingAutoOpenCode set first, so the pushed
 * page opens its Styler when it first composes.
 */
package com.talnebex.webviewdemo.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.ShoppingBag
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import com.talnebex.styler.sdk.TalnebexStyler
import com.talnebex.styler.sdk.TalnebexStylerEntry
import com.talnebex.styler.sdk.TalnebexTracker
import com.talnebex.webviewdemo.BagItem
import com.talnebex.webviewdemo.BridgeEvent
import com.talnebex.webviewdemo.Catalog
import com.talnebex.webviewdemo.DemoData
import com.talnebex.webviewdemo.DemoState
import com.talnebex.webviewdemo.Product
import kotlinx.coroutines.delay

/** Full-screen product page on a white background. */
@Composable
fun ProductDetailDialog(
    state: DemoState,
    product: Product,
    onDismiss: () -> Unit,
    /** Collapses the whole stack and re-pushes this product with the Styler auto-opened. */
    onCollapse: ((Product) -> Unit)? = null,
) {
    // usePlatformDefaultWidth = false lets the dialog span the whole screen, and a system back or
    // outside dismiss goes to onDismiss.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // The white full-size Box covers the window behind the dialog, since the dialog itself
        // draws no background.
        Box(Modifier.fillMaxSize().background(Color.White)) {
            ProductDetailContent(state, product, onDismiss, onCollapse)
        }
    }
}

/**
 * Builds the page body and owns its local state: the chosen swatch, the Styler and its errors, a
 * shared look waiting to be opened, the link destination layered on top, and the add-to-bag
 * counter that drives the toast. The Styler reports taps on its links back through onLink, which
 * either opens the browser, sets a route or raises an alert. Routed pages are drawn after the main
 * layout, so they appear as dialogs over this one.
 */
@Composable
private fun ProductDetailContent(
    state: DemoState,
    product: Product,
    onBack: () -> Unit,
    onCollapse: ((Product) -> Unit)?,
) {
    // The Android context is needed both to build a Styler instance for its readiness check and to
    // hand external links to the browser.
    val context = LocalContext.current
    // The three Styler flags are separate so an error can close the Styler and raise its alert in
    // one step.
    var showStyler by remember { mutableStateOf(false) }
    var stylerError by remember { mutableStateOf("") }
    var showStylerError by remember { mutableStateOf(false) }
    // When a pending shared look targets this PDP, open its look (lookId) here.
    var sharedLookId by remember { mutableStateOf<String?>(null) }
    // Only the change in this counter matters: each increment restarts the toast's timer.
    var addedToBagCount by remember { mutableStateOf(0) }
    // Variants drive the color selection and what is rendered for it.
    val initialProductCode = product.productCode ?: ("DEMO-" + product.name.hashCode())
    // The selection is remembered without a key, so it holds across recompositions and changes
    // only through swatch taps.
    var selectedProductCode by remember { mutableStateOf(initialProductCode) }
    // Auto-open the Styler when this product was pushed with a pending auto-open request.
    LaunchedEffect(product.productCode) {
        // The explicit non-null check keeps a product without a code from matching an empty
        // pending request.
        if (state.nav.pendingAutoOpenCode != null && state.nav.pendingAutoOpenCode == product.productCode) {
            // The request is cleared before opening, so a later run of this effect does not open
            // the Styler again.
            state.nav.pendingAutoOpenCode = null
            showStyler = true
        }
    }
    // Reading the pending look here and keying the effect on it restarts the effect whenever a new
    // shared look arrives while this page is shown.
    val pendingLook = state.pendingSharedLook
    LaunchedEffect(product.productCode, pendingLook) {
        // The effect reads the state again instead of using pendingLook, so a look that another
        // page already consumed is seen as null.
        val link = state.pendingSharedLook ?: return@LaunchedEffect
        // A link with no product code can be taken by any top-of-stack product page; a link with a
        // code only by the page for that product.
        if (link.productCode != null && link.productCode != product.productCode) return@LaunchedEffect
        // Only the PDP on top of the nav stack consumes the pending shared look.
        if (state.nav.path.lastOrNull()?.productCode != product.productCode) return@LaunchedEffect
        // Clearing the look first means only one page consumes it.
        state.pendingSharedLook = null
        sharedLookId = link.lookId
        // If the Styler is already showing, setting showStyler to true would change nothing, so
        // the look is opened through the static open call with the selected swatch's code and page
        // URL.
        if (showStyler) {
            // Styler already open: reopen it on the shared look, for the selected swatch.
            TalnebexStyler.open(
                selectedProductCode,
                TalnebexStylerEntry.PRODUCT_DETAIL,
                DemoData.pageURLForProductCode(selectedProductCode),
                link.lookId,
            )
        } else showStyler = true
    }
    // Styler-link navigation: a tapped link with a code opens that product's PDP on top of the
    // current page; a shop-more link presents the listing. A code that matches no catalog
    // product falls back to a derived PDP; external links open in the system browser.
    var stylerRoute by remember { mutableStateOf<StylerRoute?>(null) }
    // The message and its flag back the "Can't open link" alert for links that carry no product
    // code.
    var unroutableLinkMessage by remember { mutableStateOf("") }
    var showUnroutableLink by remember { mutableStateOf(false) }

    // colorVariants is null, not empty, when the product has no variants, and that null is what
    // hides the color section below.
    val colorVariants = product.variants.takeIf { it.isNotEmpty() }?.map {
        ColorVariant(code = it.productCode, label = it.colorLabel, image = it.imageURL, hasLook = it.hasLook)
    }
    // This defaults to true when there are no variants or no variant matches the selected code, so
    // the Styler button still shows in those cases.
    val selectedHasLook = colorVariants?.firstOrNull { it.code == selectedProductCode }?.hasLook ?: true

    // The outer Box lets the toast overlay the column instead of taking up space in it.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
      Column(Modifier.fillMaxSize()) {
        PdpHeader(state = state, product = product, onBack = onBack)

        // weight(1f) gives the scrolling middle all the height left between the header and the
        // pinned bar, so the bar stays at the bottom however long the content is.
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()),
        ) {
            // The images come from the variant matching the selection. No match, or an empty list,
            // gives null, and the gallery then falls back to a single ProductImage.
            PdpGallery(
                product = product,
                selectedColorCode = selectedProductCode,
                images = product.variants.find { it.productCode == selectedProductCode }?.images
                    ?.takeIf { it.isNotEmpty() },
            )

            // Open-in-Styler button under the gallery, centered.
            if (selectedHasLook) {
                Box(Modifier.fillMaxWidth().padding(top = 14.dp), contentAlignment = Alignment.Center) {
                    // A Styler is built with the selected code's config only to read isReady,
                    // which is logged with the tap as willReuse before the Styler is opened either
                    // way.
                    OutlinedButton(
                        onClick = {
                            val willReuse = TalnebexStyler(
                                context,
                                stylerConfig(state, selectedProductCode, TalnebexStylerEntry.PRODUCT_DETAIL),
                            ).isReady
                            state.perf.markOpenTapped("PDP: $selectedProductCode", willReuse)
                            // With a collapse handler the stack re-pushes this product; otherwise
                            // the Styler opens in place.
                            if (onCollapse != null) onCollapse(product) else showStyler = true
                        },
                        modifier = Modifier.height(44.dp),
                        shape = CircleShape,
                        border = BorderStroke(1.dp, SheetTokens.buttonBorder),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = SheetTokens.textPrimary),
                        contentPadding = PaddingValues(horizontal = 20.dp),
                    ) {
                        Text("Open in Styler")
                    }
                }
            }

            Column(Modifier.padding(horizontal = 16.dp)) {
                Spacer(Modifier.height(18.dp))
                Text(
                    product.brand.uppercase(),
                    color = SheetTokens.textTertiary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 1.6.sp,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    product.name,
                    color = SheetTokens.textPrimary,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = (-0.5).sp,
                    lineHeight = 29.sp,
                )
                Spacer(Modifier.height(4.dp))
                Text(product.price, color = SheetTokens.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Medium)

                // With no variants, neither the color label nor the swatches are drawn.
                if (colorVariants != null) {
                    // If the selected code matches no variant, the label is empty and only
                    // "Color:" shows.
                    val selectedLabel = colorVariants.firstOrNull { it.code == selectedProductCode }?.label.orEmpty()
                    Spacer(Modifier.height(18.dp))
                    Row(verticalAlignment = Alignment.Top) {
                        Text("Color:", color = SheetTokens.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        Text(" $selectedLabel", color = SheetTokens.textSecondary, fontSize = 14.sp)
                    }
                    // A single variant shows only its label; swatches appear from two variants on,
                    // for example three swatches for three variants.
                    if (colorVariants.size > 1) {
                        Spacer(Modifier.height(10.dp))
                        Row(
                            Modifier.horizontalScroll(rememberScrollState()),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // A swatch tap only changes selectedProductCode. That one value
                            // re-keys the gallery, label, Styler button, Styler setup and bag
                            // entry.
                            colorVariants.forEach { colorVariant ->
                                ColorSwatch(
                                    variant = colorVariant,
                                    selected = colorVariant.code == selectedProductCode,
                                    onClick = { selectedProductCode = colorVariant.code },
                                )
                            }
                        }
                    }
                }

                Spacer(Modifier.height(24.dp))
                HorizontalDivider(color = SheetTokens.divider)
                Spacer(Modifier.height(20.dp))
                Text("Details", color = SheetTokens.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(10.dp))
                Text(
                    "Elevated, effortless, and made for going out. This piece is inspired by Larkspur's " +
                        "signature party-ready silhouettes with a modern twist—perfect for dinners, " +
                        "rooftop drinks, and everything in between.",
                    color = SheetTokens.textSecondary,
                    fontSize = 15.sp,
                    lineHeight = 23.sp,
                )
                Spacer(Modifier.height(32.dp))
            }
        }

        // Adding updates the bag and then bumps the counter, so the toast only appears after the
        // item is in the bag.
        PinnedBottomBar {
            Button(onClick = {
                addCurrentProductToBag(state, product, selectedProductCode)
                addedToBagCount += 1
            }) {
                Text("Add to bag")
            }
        }
      }
        // "Added to bag" toast over the page bottom, just above the pinned bottom bar.
        AddedToBagToast(
            trigger = addedToBagCount,
            onViewBag = { state.bagRequested = true },
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 98.dp),
        )
    }

    // Dismissing or an error also drops sharedLookId, so the next manual open does not land on the
    // shared look again.
    if (showStyler) {
        // The selected swatch drives both the Styler setup and the pageUrl.
        StylerDialog(
            state = state,
            productCode = selectedProductCode,
            entry = TalnebexStylerEntry.PRODUCT_DETAIL,
            onDismiss = { showStyler = false; sharedLookId = null },
            pageUrl = DemoData.pageURLForProductCode(selectedProductCode),
            sharedLookId = sharedLookId,
            onError = { error ->
                stylerError = errorMessageFor(error); showStyler = false; showStylerError = true; sharedLookId = null
            },
            onLink = { link ->
                logProductLink("PDP entry", link)
                // Routing order: external handoff, listing, product page.
                val code = link.productCode
                if (DemoData.isExternalLink(link.url, link.navsrc)) {
                    // An external link leaves the app and clears any layered page, so no dialog
                    // stays open over this one.
                    openInBrowser(context, link.url)
                    stylerRoute = null
                } else if (link.isShopMore) {
                    // A shop-more link is checked before the product code, so it shows the listing
                    // even if the link also has a code.
                    stylerRoute = StylerRoute.ToListing
                } else if (code != null) {
                    // A code not found in the catalog still opens a page, built by Catalog.derived
                    // from the code and the link's URL.
                    val match = Catalog.withCode(state.products, code)
                    stylerRoute = StylerRoute.ToProduct(match ?: Catalog.derived(code, link.url))
                } else {
                    // A link that is neither external, shop-more nor coded cannot be routed, so
                    // the URL is shown in an alert.
                    unroutableLinkMessage = "No product code in ${link.url}"
                    showUnroutableLink = true
                    stylerRoute = null
                }
            },
        )
    }

    // --- Styler-link destinations: layer the tapped PDP / All listing on top of this one. ---
    val route = stylerRoute
    // Each layered page clears the route when dismissed. Its collapse handler clears this page's
    // route and Styler before pushing the chosen product, so its own Open in Styler button goes
    // through collapse instead of opening in place.
    when (route) {
        is StylerRoute.ToProduct -> ProductDetailDialog(
            state = state,
            product = route.product,
            onDismiss = { stylerRoute = null },
            onCollapse = { p -> collapse(state, { stylerRoute = it }, { showStyler = it }, p) },
        )
        StylerRoute.ToListing -> StylerListingDialog(
            state = state,
            onDismiss = { stylerRoute = null },
            onCollapse = { p -> collapse(state, { stylerRoute = it }, { showStyler = it }, p) },
        )
        // With no route, nothing is layered over the page.
        null -> {}
    }
    // This alert only closes; it does not reopen the Styler.
    if (showUnroutableLink) {
        AlertDialog(
            onDismissRequest = { showUnroutableLink = false },
            confirmButton = { TextButton(onClick = { showUnroutableLink = false }) { Text("OK") } },
            title = { Text("Can't open link") },
            text = { Text(unroutableLinkMessage) },
        )
    }

    // onError has already closed the Styler and cleared the shared look, so dismissing this alert
    // leaves the page as it was.
    if (showStylerError) {
        AlertDialog(
            onDismissRequest = { showStylerError = false },
            confirmButton = { TextButton(onClick = { showStylerError = false }) { Text("OK") } },
            title = { Text("Styler unavailable") },
            text = { Text(stylerError) },
        )
    }
}

/**
 * Draws the top bar: a close button on the left, and on the right a favorite toggle and a bag
 * button whose count badge bounces when the count changes.
 */
@Composable
private fun PdpHeader(state: DemoState, product: Product, onBack: () -> Unit) {
    val t = SheetTokens
    Box(Modifier.fillMaxWidth().height(60.dp).padding(horizontal = 4.dp)) {
        IconButton(onClick = onBack, modifier = Modifier.align(Alignment.CenterStart)) {
            Icon(Icons.Outlined.Close, "Close", modifier = Modifier.size(24.dp), tint = t.textPrimary)
        }
        Row(Modifier.align(Alignment.CenterEnd)) {
            // saved is read on each recomposition, and the icon switches between filled and
            // outlined from it.
            val saved = state.favorites.isFavorite(product)
            // toggle returns whether the product is now a favorite, and that result decides
            // whether the tap is tracked.
            IconButton(onClick = {
                val added = state.favorites.toggle(product)
                val code = product.productCode
                // Tracked only when the product is added, never on remove.
                if (added && code != null) {
                    // The favorite event carries the product's own code, not the selected swatch's
                    // code that add-to-bag uses.
                    TalnebexTracker.track(
                        "host_button_click",
                        mapOf("button" to "favorite", "product_code" to code, "page_type" to "PDP"),
                        "ProductDetail",
                    )
                }
            }) {
                Icon(if (saved) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder, null, tint = t.textPrimary)
            }

            // Bag with a live count badge that pops when an item is added.
            val count = state.bag.count
            // The scale starts at 1 and is remembered, so it keeps its value across
            // recompositions.
            val pop = remember { Animatable(1f) }
            // The effect restarts on every count change, including a drop that stays above zero,
            // and also on first composition if the bag already holds items. The scale grows to 1.3
            // in 120 ms, then springs back to 1 with 0.45 damping, which overshoots into a bounce.
            LaunchedEffect(count) {
                if (count > 0) {
                    pop.animateTo(1.3f, tween(120))
                    pop.animateTo(1f, spring(dampingRatio = 0.45f))
                }
            }
            // The bag button raises the same bagRequested flag as the toast's "View bag" action.
            IconButton(onClick = { state.bagRequested = true }) {
                BadgedBox(badge = {
                    if (count > 0) Badge(Modifier.scale(pop.value)) { Text(count.toString()) }
                }) {
                    Icon(Icons.Outlined.ShoppingBag, "Bag", tint = t.textPrimary)
                }
            }
        }
    }
}

/**
 * Shows the selected variant's images in a horizontal pager with page dots, or a single
 * ProductImage when there are no images, at a height capped by both screen dimensions.
 */
@Composable
private fun PdpGallery(product: Product, selectedColorCode: String, images: List<String>?) {
    // Without images there is exactly one page, the ProductImage fallback.
    val pageCount = images?.size ?: 1
    // Keying on the selected code builds a new pager when the color changes, so the gallery
    // returns to page 0 for the new variant.
    val pager = remember(selectedColorCode) { PagerState(pageCount = { pageCount }) }
    val conf = LocalConfiguration.current
    // The gallery is as tall as the screen is wide, but no more than 46% of the screen height. On
    // a 400 dp by 800 dp screen that is min(400, 368) = 368 dp.
    val galleryHeight = minOf(conf.screenWidthDp.dp, (conf.screenHeightDp * 0.46f).dp)

    Box(Modifier.fillMaxWidth().height(galleryHeight).background(Color.White)) {
        // The 20 dp bottom padding is left free for the dots and is only applied when dots are
        // drawn.
        HorizontalPager(state = pager, modifier = Modifier.fillMaxSize().padding(bottom = if (pageCount > 1) 20.dp else 0.dp)) { page ->
            if (images != null) {
                // page always falls between 0 and images.size - 1 here, because pageCount equals
                // the list size when images is non-null.
                AsyncImage(
                    model = images[page], contentDescription = product.name, modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                )
            } else {
                // The fallback gets the selected code so it can draw the chosen color.
                ProductImage(product, Modifier.fillMaxSize(), selectedColorCode)
            }
        }
        // A one-page gallery shows no dots.
        if (pageCount > 1) {
            Row(
                Modifier.align(Alignment.BottomCenter).padding(bottom = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The current page draws as an 18 by 6 dp dark pill and the others as 6 dp grey
                // dots.
                repeat(pageCount) { i ->
                    val active = pager.currentPage == i
                    Box(
                        Modifier.size(if (active) 18.dp else 6.dp, 6.dp)
                            .clip(CircleShape)
                            .background(if (active) Color(0xFF111111) else Color(0xFFD1D1D6)),
                    )
                }
            }
        }
    }
}

/**
 * Draws one variant as a 44 dp circular image with a thicker dark border when selected; the border
 * is the only selection cue.
 */
@Composable
private fun ColorSwatch(variant: ColorVariant, selected: Boolean, onClick: () -> Unit) {
    val selectedColor = Color(0xFF111111)
    val unselectedColor = Color(0xFFE5E5EA)

    // The border and click handler come before the padding, so the whole 44 dp circle is tappable
    // and the image sits 4 dp inside the ring.
    Box(
        modifier = Modifier
            .size(44.dp)
            .clip(CircleShape)
            .border(
                width = if (selected) 2.dp else 1.dp,
                color = if (selected) selectedColor else unselectedColor,
                shape = CircleShape,
            )
            .semantics { contentDescription = variant.label }
            .clickable(onClick = onClick)
            .padding(4.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The image has no description of its own, because the label set on the enclosing swatch
        // already describes it.
        AsyncImage(
            model = variant.image,
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .clip(CircleShape)
                .background(Color(0xFFF5F5F7)),
            contentScale = ContentScale.Crop,
        )
    }
}

/** "Added to bag" confirmation: a dark rounded pill with a check, the label and a "View bag"
 *  action, placed by the caller's [modifier]. It shows whenever [trigger] changes to a positive
 *  value and hides ~2.6s later; a new trigger restarts the timer. */
@Composable
private fun AddedToBagToast(
    trigger: Int,
    onViewBag: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Visibility is kept apart from trigger so that the toast can hide on its own after its delay.
    val visible = remember { mutableStateOf(false) }
    // A new trigger value cancels the running effect, delay included, and starts again. Taps at 0
    // s and 1 s therefore hide the toast at 3.6 s, and the initial 0 shows nothing.
    LaunchedEffect(trigger) {
        if (trigger > 0) {
            visible.value = true
            delay(2600)
            visible.value = false
        }
    }
    // The toast enters by fading in while rising from half its own height, and only fades on exit.
    AnimatedVisibility(
        visible = visible.value,
        modifier = modifier,
        enter = fadeIn() + slideInVertically { it / 2 },
        exit = fadeOut(),
    ) {
        Row(
            Modifier
                .padding(horizontal = 16.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(Color(0xFF111111))
                .padding(start = 18.dp, top = 6.dp, end = 6.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Filled.Check, null, modifier = Modifier.size(18.dp), tint = Color.White)
            Spacer(Modifier.width(10.dp))
            // weight(1f) lets the label take the free width, pushing "View bag" to the right end.
            Text("Added to bag", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
            TextButton(onClick = onViewBag) { Text("View bag") }
        }
    }
}

/**
 * Records one add-to-bag tap in three steps: a tracker event, a bag entry and a bridge-log event.
 * All three use the selected swatch's code, the fixed size "one size" and, in the log, quantity 1.
 */
internal fun addCurrentProductToBag(state: DemoState, product: Product, selectedProductCode: String) {
    TalnebexTracker.track(
        "host_button_click",
        mapOf(
            "button" to "add_to_bag",
            "product_code" to selectedProductCode,
            "size" to "one size",
            "page_type" to "PDP",
        ),
        "ProductDetail",
    )
    // The item is tagged as a direct add, as opposed to one added from the Styler.
    state.bag.add(
        selectedProductCode,
        "one size",
        product.name,
        product.brand,
        product.price,
        BagItem.Source.DIRECT,
    )
    // The log entry is written as a success with no payload keys or preview, since this path takes
    // no Styler payload.
    state.bridgeLog.record(
        BridgeEvent(
            source = BridgeEvent.Source.DIRECT_BUTTON,
            productCode = selectedProductCode,
            size = "one size",
            price = product.price,
            quantity = 1,
            payloadKeys = emptyList(),
            payloadPreview = null,
            resolution = BridgeEvent.Resolution.SUCCESS,
        ),
    )
}

/** Clears the Styler-link layer and the Styler, then pushes [product] with its Styler set to
 *  auto-open. */
private fun collapse(
    state: DemoState,
    setRoute: (StylerRoute?) -> Unit,
    setShowStyler: (Boolean) -> Unit,
    product: Product,
) {
    // Clearing the route first removes any layered page before the new one is pushed.
    setRoute(null)
    setShowStyler(false)
    // pendingAutoOpenCode is set before push, so the pushed page finds it on its first composition
    // and opens its Styler. A product without a code sets null, and no auto-open happens.
    state.nav.pendingAutoOpenCode = product.productCode
    state.nav.push(product)
}
