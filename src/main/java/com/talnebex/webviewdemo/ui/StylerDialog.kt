/*
 * Hosts the Styler widget and a product listing in full-screen Compose dialogs, and supplies the
 * config and link helpers they and their callers use. StylerDialog builds its config through
 * stylerConfig from the shared DemoState, so the store credentials, the loader and data API URLs
 * and the current user's id all come from the selected environment and user store at composition
 * time. Add-to-cart requests from the widget pass through the dialog: an item with a SKU goes in
 * the bag, every request is recorded in the bridge log, and only then is the widget answered.
 * StylerListingDialog leaves what a tapped product opens to the caller's onCollapse.
 */
package com.talnebex.webviewdemo.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.talnebex.styler.sdk.TalnebexProductLink
import com.talnebex.styler.sdk.TalnebexStylerConfig
import com.talnebex.styler.sdk.TalnebexStylerEntry
import com.talnebex.styler.sdk.TalnebexStylerError
import com.talnebex.styler.sdk.TalnebexStylerView
import com.talnebex.webviewdemo.BagItem
import com.talnebex.webviewdemo.BridgeEvent
import com.talnebex.webviewdemo.BridgeEventLog
import com.talnebex.webviewdemo.DemoState
import com.talnebex.webviewdemo.Product

/** Full-screen dialog hosting the Styler widget for [productCode] at [entry], optionally on [sharedLookId]. */
@Composable
fun StylerDialog(
    state: DemoState,
    productCode: String,
    entry: TalnebexStylerEntry,
    onDismiss: () -> Unit,
    pageUrl: String?,
    sharedLookId: String? = null,
    onError: (TalnebexStylerError) -> Unit,
    onLink: (TalnebexProductLink) -> Unit,
) {
    // usePlatformDefaultWidth = false lets the content fill the screen instead of the platform's
    // narrower dialog width; a system dismiss request and the widget's own close both end in
    // onDismiss.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // The config is rebuilt from current state on each recomposition. In onAddToCart the log
        // entry is written whether or not the item was added, with the payload keys sorted so
        // entries list them in a stable order, and completion is called last, after bag and log
        // are updated; an item with an empty SKU is logged with Resolution.FAILURE and the widget
        // hears false. Errors and product links are handed to the caller unchanged.
        TalnebexStylerView(
            config = stylerConfig(state, productCode, entry, pageUrl, sharedLookId),
            modifier = Modifier.background(Color.White),
            onAddToCart = { item, completion ->
                // An item without a SKU cannot go in the bag; the widget is answered false.
                val added = item.sku.isNotEmpty()
                if (added) state.bag.add(item.sku, item.size, price = item.price, source = BagItem.Source.STYLER)
                state.bridgeLog.record(
                    BridgeEvent(
                        source = BridgeEvent.Source.STYLER_WEBVIEW,
                        productCode = item.sku,
                        size = item.size,
                        price = item.price,
                        quantity = item.quantity,
                        payloadKeys = item.raw.keys.sorted(),
                        payloadPreview = BridgeEventLog.preview(item.raw),
                        resolution = if (added) BridgeEvent.Resolution.SUCCESS else BridgeEvent.Resolution.FAILURE,
                    ),
                )
                completion(added)
            },
            onClose = onDismiss,
            onError = onError,
            onOpenProductLink = onLink,
        )
    }
}

/** The shop-more listing: every product; a tap collapses into that product's page with the Styler open. */
@Composable
fun StylerListingDialog(state: DemoState, onDismiss: () -> Unit, onCollapse: (Product) -> Unit) {
    // Same full-screen dialog as StylerDialog; only the close button and a system dismiss request
    // call onDismiss.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // A fixed 60 dp header row sits above a grid that takes the rest of the white screen.
        Column(Modifier.fillMaxSize().background(Color.White)) {
            Row(
                Modifier.fillMaxWidth().height(60.dp).padding(horizontal = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Closing here picks no product; "Close" is the icon's content description, which
                // tests can look up.
                IconButton(onClick = onDismiss) { Icon(Icons.Outlined.Close, "Close") }
                Text("All", fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            }
            // Two fixed columns with 16 dp between them and 20 dp between rows, inset 16 dp from
            // each side.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Products with no productCode are keyed by name instead; Compose requires these
                // keys to be unique within the grid. Favorite state and whether a look exists are
                // read from state for each card. A tap only calls onCollapse with the product; the
                // listing does not dismiss itself, so that is up to the caller.
                items(state.products, key = { it.productCode ?: it.name }) { product ->
                    ProductCard(
                        product = product,
                        isFavorite = state.favorites.isFavorite(product),
                        onToggleFavorite = HomeScreenFavoriteClick(state, product),
                        onClick = { onCollapse(product) },
                        hasLook = state.lookResolver.hasLook(product),
                    )
                }
            }
        }
    }
}

/** The store's Styler config: credentials and URLs of the selected environment, and the test user's id. */
internal fun stylerConfig(
    state: DemoState,
    productCode: String,
    entry: TalnebexStylerEntry,
    pageURL: String? = null,
    lookId: String? = null,
): TalnebexStylerConfig =
    TalnebexStylerConfig(
        storeId = state.env.storeId,
        storeKey = state.env.storeKey,
        productCode = productCode,
        userId = state.userStore.current.userId,
        entry = entry,
        pageURL = pageURL,
        lookId = lookId,
    ).apply {
        // Both URLs are set on the built config from the same env as storeId and storeKey, so one
        // config never mixes environments. pageURL and lookId stay null unless the caller passes
        // them.
        loaderURL = state.env.loaderURL
        dataApiBaseURL = state.env.dataApiBaseURL
    }

/** The app's text for a Styler failure, shown in its alert. */
internal fun errorMessageFor(error: TalnebexStylerError): String =
    when (error) {
        is TalnebexStylerError.LoaderLoadFailed -> "The Styler loader couldn't be loaded from ${error.url}."
        is TalnebexStylerError.WebViewNavigationFailed -> "The Styler page failed to load: ${error.description}"
        is TalnebexStylerError.HostPageUnavailable -> "The Styler's host page is unavailable."
        is TalnebexStylerError.WidgetInitTimeout -> "The Styler took too long to start."
        is TalnebexStylerError.ModalMountTimeout -> "The Styler took too long to open."
    }

/**
 * Only writes one debug line under the tag StorefrontDemo with the origin label and the link's
 * URL, code, navsrc and shop-more flag; it neither opens nor changes the link.
 */
internal fun logProductLink(origin: String, link: TalnebexProductLink) {
    Log.d(
        "StorefrontDemo",
        "product link from $origin: ${link.url} code=${link.productCode} navsrc=${link.navsrc} shopMore=${link.isShopMore}",
    )
}

/**
 * runCatching absorbs whatever startActivity throws, such as ActivityNotFoundException when no app
 * handles the URL, so a link that cannot be opened does nothing instead of crashing.
 */
internal fun openInBrowser(context: Context, url: String) {
    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
}
