package com.talnebex.webviewdemo

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Shared in-memory state for the demo: the catalog, the bag, the bridge log, the test users and the
 * other stores, plus the pending shared look and the bag request.
 */
class DemoState(
    /** The catalog. */
    val products: List<Product>,
    /** Shopping bag. */
    val bag: BagStore,
    /** Widget bridge event log. */
    val bridgeLog: BridgeEventLog,
    /** "Known shopper" test users. */
    val userStore: TestUserStore,
    /** Loading/performance monitor. */
    val perf: PerfMonitor,
    /** Wishlist. */
    val favorites: FavoritesStore,
    /** Order history. */
    val orders: OrderStore,
    /** Tracked-event log. */
    val trackingLog: TrackedEventLog,
    /** The Shop tab's navigation path. */
    val nav: ShopNavigator,
    /** Transport for "find a store" requests. */
    val storePicker: StorePickerRequest,
    /** The selected environment. */
    val env: EnvironmentStore,
    /** Fetches a look. */
    val lookResolver: LookResolver,
) {
    /** A shared-look link awaiting presentation. */
    var pendingSharedLook: SharedLookLink? by mutableStateOf(null)

    /** Request to show the bag. */
    var bagRequested by mutableStateOf(false)

    /** Stores [link] as pending and opens its product (or the first catalog product) unless that product is
     *  already on top of the path; returns false when there is no product to open. */
    fun openSharedLook(link: SharedLookLink): Boolean {
        // Looks in the catalog first, then builds a product from the code's page URL. With no
        // code, or a code that resolves to neither, it falls back to the first catalog product.
        val product = link.productCode
            ?.let { code -> Catalog.withCode(products, code) ?: DemoData.pageURLForProductCode(code)?.let { Catalog.derived(code, it) } }
            ?: products.firstOrNull() ?: return false
        // Set only once a product is known, so a false return leaves the pending look unchanged.
        pendingSharedLook = link
        val top = nav.path.lastOrNull()
        // Comparing codes keeps a repeated open of the same look from stacking a duplicate page.
        if (top == null || top.productCode != product.productCode) nav.push(product)
        return true
    }

    /** Selecting a known shopper scopes both the bag and the bridge log to that user's data. */
    fun selectUser(user: TestUser) {
        userStore.select(user)
        // The bag and the log are both keyed by user.name, so they switch with the selection.
        bag.switchUser(user.name)
        bridgeLog.switchUser(user.name)
    }
}
