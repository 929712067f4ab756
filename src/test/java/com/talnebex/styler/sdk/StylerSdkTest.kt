/*
 * Drives TalnebexStyler and TalnebexStylerView under Robolectric: the host page they load, opening
 * products on an already warm page, routing widget messages to listeners, loader retry and the two
 * timeouts. Configs come from config(), which fixes the store credentials and the loader and data
 * API URLs and builds the page URL from the product code. The widget side is played by posting
 * messages with postFromWidget and tapping links with tapWidgetLink, and what the SDK sends back
 * is read through lastScript. Every listener callback appends to heard, so assertions read the
 * order and type of events from one list. Time moves only through idleFor, so the SDKDefaults
 * delays decide when retries and timeouts fire.
 */
package com.talnebex.styler.sdk

import android.content.ComponentName
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.talnebex.styler.sdk.loading.IdentityManager
import com.talnebex.styler.sdk.support.SDKDefaults
import com.talnebex.webviewdemo.AppTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The Styler SDK as the app joins it: the shop's static prepare, a TalnebexStyler per opened
 * Styler (TalnebexStylerView makes one), Shop A's credentials and URLs; the widget is played
 * through the JS interface the SDK registers.
 */
class StylerSdkTest : AppTest() {
    /**
     * Checked twice: escaped inside the host page's script, and as the url carried by
     * LoaderLoadFailed.
     */
    private val loader = "https://widget.vendor.example/3.0.0/shop-a/style-fit-loader.js"
    /**
     * Holds cart items, the string "close", errors and links in arrival order; tests assert on its
     * size, order, single entry or last entry.
     */
    private val heard = mutableListOf<Any>()
    private val listener = object : TalnebexStylerListener {
        override fun onAddToCart(item: TalnebexCartItem, completion: (Boolean) -> Unit) {
            // Always answers true, so while this listener is attached the widget hears true, as
            // with cb_1 in the add-to-cart test.
            heard += item
            completion(true)
        }
        // Close is recorded as a plain string because it carries no data to compare.
        override fun onClose() { heard += "close" }
        override fun onError(error: TalnebexStylerError) { heard += error }
        override fun onOpenProductLink(link: TalnebexProductLink) { heard += link }
    }

    /**
     * The defaults give the product detail entry for SA-DR101 as user-a; the page URL ends in the
     * code, so config("SA-OW301") yields .../revolve/p/SA-OW301.
     */
    private fun config(code: String = "SA-DR101", entry: TalnebexStylerEntry = TalnebexStylerEntry.PRODUCT_DETAIL, lookId: String? = null, user: String = "user-a") =
        TalnebexStylerConfig("rvlv01", "PARTNER_ID_2", code, user, entry, "https://styler.shop.example/revolve/p/$code", lookId)
            .apply { loaderURL = loader; dataApiBaseURL = "https://data-api.vendor.example" }

    /**
     * Advances Robolectric's main-looper clock by ms and runs every task due within it, so posted
     * retries and timeouts fire without real waiting.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The last JavaScript evaluated on the widget's WebView, or null if none; an unchanged value
     * shows nothing new was asked of the page.
     */
    private fun lastScript(): String? = shadowOf(widgetView).lastEvaluatedJavascript

    @Test
    fun prepareLoadsTheHostPageWithTheStoresWidgetConfigAndIdentity() {
        TalnebexStyler.prepare(context, config())
        val page = awaitWidgetPage()
        // The public site and the user-id cookie's name come from the data API's widget config.
        assertEquals("https://www.shop-a.example", page.baseUrl)
        // The pattern finds any leftover double-braced upper-case placeholder; the page text is
        // the assertion message, so a failure prints the page.
        assertFalse(page.data, Regex("\\{\\{[A-Z_]+}}").containsMatchIn(page.data))
        // The loader URL appears with each slash escaped as \/; the browser id cookie's max-age is
        // 31536000 seconds, that is 365 days.
        listOf(
            "'data-product-code', \"SA-DR101\"",
            "loader.src = \"${loader.replace("/", "\\/")}\"",
            "window.__talnebexHost = ${TalnebexHostContext.capture(context).pagePayloadJSON};",
            "browserID=${IdentityManager.clientBrowserId(context)}; max-age=31536000",
            "shopa_uid=user-a;",
            "class=\"js-talnebex-try-on talnebex-widget-btn",
        ).forEach { assertTrue(it, page.data.contains(it)) }
    }

    @Test
    fun theWarmPageOpensAnyProductAtOnceAndAnotherUserWaitsForItsOwnPage() {
        // The shop preheats Build a Look; the widget there is ready.
        TalnebexStyler.prepare(context, config("", TalnebexStylerEntry.BUILD_A_LOOK))
        val shopPage = awaitWidgetPage()
        // The ready message is what sets the static isReady.
        postFromWidget("lifecycle", """{"type":"ready"}""")
        assertTrue(TalnebexStyler.isReady)

        // Another product, entry, page and look: the warm page is asked at once.
        TalnebexStyler(context, config(lookId = "L7"), listener).open()
        // assertSame shows no new page load happened: the prepared page object is still the last
        // loadDataWithBaseURL.
        assertSame(shopPage, shadowOf(widgetView).lastLoadDataWithBaseURL)
        val script = lastScript()!!
        assertTrue(script, script.startsWith("window.__talnebexOpen("))
        // The argument is the text between the first opening and last closing parenthesis, parsed
        // as one JSON object.
        val args = JSONObject(script.substringAfter("(").substringBeforeLast(")"))
        // All four fields come from the new config, none from the Build a Look prepare.
        assertEquals("SA-DR101", args.getString("productCode"))
        assertEquals("PRODUCT_DETAIL", args.getString("entry"))
        assertEquals("https://styler.shop.example/revolve/p/SA-DR101", args.getString("pageURL"))
        assertEquals("L7", args.getString("lookId"))

        // Another user loads another page: nothing is asked of the outgoing one, the new one is asked once ready.
        TalnebexStyler(context, config("SA-OW301", user = "user-b"), listener).open()
        // Waits for a page load after shopPage; its identity cookie now carries user-b.
        assertTrue(awaitWidgetPage(shopPage).data.contains("shopa_uid=user-b;"))
        // The last script is still the earlier open, so nothing was evaluated on the outgoing
        // page.
        assertEquals(script, lastScript())
        postFromWidget("lifecycle", """{"type":"ready"}""")
        // After ready the open call is evaluated on the retry delay, so idling exactly that long
        // lets it run.
        idleFor(SDKDefaults.OPEN_EVAL_RETRY_DELAY_MS)
        assertTrue(lastScript()!!.contains("\"productCode\":\"SA-OW301\""))
    }

    @Test
    fun lifecycleAndPerfMessagesReachTheHost() {
        val perf = mutableListOf<TalnebexPerfEvent>()
        TalnebexStyler.onPerfEvent = { perf += it }
        val styler = TalnebexStyler(context, config(), listener)
        var mounted = false
        styler.onModalMounted = { mounted = true }

        // modalOpened both fires onModalMounted and emits a perf event with that label, which is
        // why perf[0] is modalOpened.
        postFromWidget("lifecycle", """{"type":"modalOpened"}""")
        assertTrue(mounted)
        postFromWidget("perf", """{"kind":"mark","label":"widget:first-paint","elapsedMs":12}""")
        postFromWidget("perf", """{"kind":"net","label":"request looks","elapsedMs":40}""")
        postFromWidget("perf", """{"kind":"trace","label":"t","elapsedMs":1}""")
        assertEquals(listOf("modalOpened", "widget:first-paint", "request looks", "t"), perf.map { it.label })
        assertEquals(12, perf[1].elapsedMs)
        // A known kind maps to its own class; the unknown "trace" becomes Other, keeping the raw
        // text.
        assertTrue(perf[0].kind is TalnebexPerfEvent.Kind.Mark && perf[1].kind is TalnebexPerfEvent.Kind.Mark)
        assertTrue(perf[2].kind is TalnebexPerfEvent.Kind.Net)
        assertEquals("trace", (perf[3].kind as TalnebexPerfEvent.Kind.Other).raw)

        // The widget's close button posts on lifecycle; the host page's own close on the talnebex channel.
        postFromWidget("lifecycle", """{"type":"close"}""")
        postFromWidget("talnebex", """{"type":"close"}""")
        // Both close paths reach onClose, so heard holds exactly two "close" entries.
        assertEquals(listOf("close", "close"), heard)
    }

    @Test
    fun addToCartIsAnsweredWithTheHostsOutcome() {
        val styler = TalnebexStyler(context, config(), listener)
        postFromWidget(
            "addToCart",
            """{"callbackId":"cb_1","size":"M","quantity":2,"fromTalnebex":true,"payload":{"code":"SA-TP201","price":"${'$'}88.00"}}""",
        )
        val item = heard.single() as TalnebexCartItem
        assertEquals(listOf("SA-TP201", "M", true, 2, "$88.00"), listOf(item.sku, item.size, item.fromTalnebex, item.quantity, item.price))
        // The answer echoes the callbackId in quotes and passes the listener's boolean.
        assertEquals("window.__talnebexAddToCartCallback('cb_1', true);", lastScript())

        // With no listener to ask, the widget hears false.
        styler.listener = null
        postFromWidget("addToCart", """{"callbackId":"cb_2","productCode":"SA-TP201","payload":{}}""")
        assertEquals("window.__talnebexAddToCartCallback('cb_2', false);", lastScript())

        // Nor when the static listener is cleared after the static prepare.
        TalnebexStyler.listener = listener
        TalnebexStyler.prepare(context, config())
        // Clearing the static listener after prepare still yields false for cb_3, so the listener
        // in effect when the message arrives decides the answer.
        TalnebexStyler.listener = null
        postFromWidget("addToCart", """{"callbackId":"cb_3","productCode":"SA-TP201","payload":{}}""")
        assertEquals("window.__talnebexAddToCartCallback('cb_3', false);", lastScript())
    }

    @Test
    fun tappedLinksGoToTheHostWithTheirProductCodeOrAsShopMore() {
        TalnebexStyler(context, config(), listener).prepare()
        awaitWidgetPage()
        // true means the SDK kept the navigation from the WebView and handed the link to the
        // listener.
        assertTrue(tapWidgetLink("https://www.shop-a.example/northline-cropped-trench/dp/SA-OW301/?navsrc=styler"))
        assertTrue(tapWidgetLink("https://www.shop-a.example/styler/shop-more"))
        // A frame inside the widget navigates on its own.
        assertFalse(tapWidgetLink("https://www.shop-a.example/dp/SA-TP201/", mainFrame = false))
        assertEquals(2, heard.size)
        val (product, shopMore) = heard.map { it as TalnebexProductLink }
        // The code is taken from the /dp/ path segment and navsrc from the query; the shop-more
        // link has no code and sets isShopMore.
        assertEquals(listOf("SA-OW301", "styler", false), listOf(product.productCode, product.navsrc, product.isShopMore))
        assertEquals(listOf(null, true), listOf(shopMore.productCode, shopMore.isShopMore))
    }

    @Test
    fun loaderFailureShowsTheErrorInTheViewAndRetryLoadsAgain() {
        // Robolectric launches only activities registered in its package manager, so
        // ComponentActivity is added first.
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        ActivityScenario.launch(ComponentActivity::class.java).use { activity ->
            activity.onActivity {
                // The view gets only lambdas; errors reach heard through onError.
                it.setContent { TalnebexStylerView(config(), onAddToCart = { _, done -> done(true) }, onClose = {}, onError = { e -> heard += e }) }
            }
            val page = awaitWidgetPage()
            // The view hosts the kept WebView.
            assertTrue(widgetView.parent != null)
            // A loader-stage error becomes LoaderLoadFailed carrying the configured loader URL.
            postFromWidget("lifecycle", """{"type":"error","stage":"loader"}""")
            assertEquals(loader, (heard.single() as TalnebexStylerError.LoaderLoadFailed).url)
            waitFor("Couldn't load. Please check your connection and try again.")
            // Retry starts a fresh page load, after which the Retry button is gone.
            compose.onNodeWithText("Retry").performClick()
            awaitWidgetPage(page)
            compose.onNodeWithText("Retry").assertDoesNotExist()
        }
    }

    @Test
    fun noReadyOrNoModalInTimeIsATimeout() {
        val styler = TalnebexStyler(context, config(), listener)
        styler.prepare()
        val page = awaitWidgetPage()
        // No ready message is posted, so after WIDGET_INIT_TIMEOUT_MS the only event is
        // WidgetInitTimeout.
        idleFor(SDKDefaults.WIDGET_INIT_TIMEOUT_MS)
        assertEquals(TalnebexStylerError.WidgetInitTimeout, heard.single())

        // The failure lets the next open load again; this time the widget is ready but its modal never mounts.
        styler.open()
        awaitWidgetPage(page)
        postFromWidget("lifecycle", """{"type":"ready"}""")
        idleFor(SDKDefaults.OPEN_EVAL_RETRY_DELAY_MS)
        assertTrue(lastScript()!!.startsWith("window.__talnebexOpen("))
        idleFor(SDKDefaults.MODAL_MOUNT_TIMEOUT_MS)
        // No modalOpened is posted, so after MODAL_MOUNT_TIMEOUT_MS the timeout follows the
        // earlier init timeout, hence heard.last.
        assertEquals(TalnebexStylerError.ModalMountTimeout, heard.last())
    }
}
