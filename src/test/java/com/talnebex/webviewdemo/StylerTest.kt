package com.talnebex.webviewdemo

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.platform.app.InstrumentationRegistry
import com.talnebex.styler.sdk.support.SDKDefaults
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The Styler, the deep link and the Perf Monitor, through MainActivity with Shop A. */
class StylerTest : AppTest() {
    private val loader = "https://widget.vendor.example/3.0.0/shop-a/style-fit-loader.js"

    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Waits for the Styler's page, plays the widget's `ready`, and returns what the SDK then asks it to open. */
    private fun widgetOpens(): JSONObject {
        awaitWidgetPage()
        postFromWidget("lifecycle", """{"type":"ready"}""")
        idleFor(SDKDefaults.OPEN_EVAL_RETRY_DELAY_MS)
        return openArgs()
    }

    /** Opens Shop A and plays the widget's `ready` on the page the shop warms; returns that page. */
    private fun warmShop(): Any {
        openStore()
        return awaitWidgetPage().also { postFromWidget("lifecycle", """{"type":"ready"}""") }
    }

    /** What the SDK asked [page] to open at once, with no other page loaded. */
    private fun opensOn(page: Any): JSONObject {
        compose.waitForIdle()
        assertSame(page, shadowOf(widgetView).lastLoadDataWithBaseURL)
        return openArgs()
    }

    private fun openArgs(): JSONObject {
        val script = shadowOf(widgetView).lastEvaluatedJavascript
        assertTrue(script, script.startsWith("window.__talnebexOpen("))
        return JSONObject(script.substringAfter("(").substringBeforeLast(")"))
    }

    private fun JSONObject.fields(vararg keys: String) = keys.map { optString(it) }

    private fun inDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog()))

    private fun tapLink(url: String) {
        tapWidgetLink(url)
        compose.waitForIdle()
    }

    private fun openDiagnostics(row: String) {
        openAccount(settings = true)
        compose.onNodeWithText(row).performScrollTo().performClick()
    }

    @Test
    fun bannerStylerAddsToTheBagAndTheBridgeLog() {
        val shopPage = warmShop()
        // The banner's title and its button both read "Build a Look"; the button comes second.
        compose.onAllNodesWithText("Build a Look")[1].performClick()
        val open = opensOn(shopPage)
        assertEquals(listOf("", "BUILD_A_LOOK", "https://styler.shop.example/revolve/"), open.fields("productCode", "entry", "pageURL"))
        // Loading: the view's own close button, until the modal mounts.
        compose.onNodeWithContentDescription("Close").assertIsDisplayed()
        postFromWidget("lifecycle", """{"type":"modalOpened"}""")
        compose.onNodeWithContentDescription("Close").assertDoesNotExist()

        postFromWidget(
            "addToCart",
            """{"callbackId":"cb_1","productCode":"SA-TP201","size":"M","quantity":1,"fromTalnebex":true,"payload":{"code":"SA-TP201","price":"${'$'}88.00"}}""",
        )
        assertEquals("window.__talnebexAddToCartCallback('cb_1', true);", shadowOf(widgetView).lastEvaluatedJavascript)
        // Without a product code nothing can go in the bag: the widget hears false.
        postFromWidget("addToCart", """{"callbackId":"cb_2","payload":{}}""")
        assertEquals("window.__talnebexAddToCartCallback('cb_2', false);", shadowOf(widgetView).lastEvaluatedJavascript)
        postFromWidget("lifecycle", """{"type":"close"}""")
        compose.onAllNodes(isDialog()).assertCountEquals(0)

        compose.onNodeWithContentDescription("Bag").performClick()
        waitFor("SKU SA-TP201 · Size M")
        inDialog("Talnebex Styler").assertIsDisplayed()
        compose.onNodeWithContentDescription("Close").performClick()
        openDiagnostics("Bridge Log")
        waitFor("Talnebex Styler (WebView)")
        listOf("SA-TP201", "host responded: completion(true)", "host responded: completion(false)").forEach { inDialog(it).assertExists() }
    }

    @Test
    fun widgetLinksRouteToTheProductTheListingTheBrowserOrAMiss() {
        val shopPage = warmShop()
        compose.onNodeWithText("My Closet").performClick()
        assertEquals("MY_CLOSET", opensOn(shopPage).getString("entry"))

        tapLink("https://www.shop-a.example/northline-cropped-trench/dp/SA-OW301/?navsrc=styler")
        waitFor("Open in Styler")
        inDialog("Cropped Trench").assertExists()
        // The store's widget config names its shop-more page.
        tapLink("https://www.shop-a.example/styler/shop-more")
        compose.onNodeWithText("Open in Styler").assertDoesNotExist()
        inDialog("Linen Midi Dress").assertExists()
        val external = "https://magazine.example/looks/42"
        tapLink(external)
        val started = shadowOf(context as Application).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, external), listOf(started.action, started.dataString))
        tapLink("https://www.shop-a.example/styler/looks")
        waitFor("Product not found")
        compose.onNodeWithText("No product code in https://www.shop-a.example/styler/looks").assertIsDisplayed()
    }

    @Test
    fun productPageOpensTheStylerOnItsProductAndALoaderFailureShowsStylerUnavailable() {
        val shopPage = warmShop()
        compose.onNodeWithText("Linen Midi Dress").performClick()
        waitFor("Open in Styler").performClick()
        val open = opensOn(shopPage)
        assertEquals(
            listOf("SA-DR101", "PRODUCT_DETAIL", "https://styler.shop.example/revolve/p/SA-DR101"),
            open.fields("productCode", "entry", "pageURL"),
        )
        postFromWidget("lifecycle", """{"type":"error","stage":"loader"}""")
        waitFor("Styler unavailable")
        compose.onNodeWithText("The Styler loader couldn't be loaded from $loader.").assertIsDisplayed()
    }

    @Test
    fun stylerThatNeverGetsReadyShowsCouldntOpenTheStyler() {
        openStore()
        awaitWidgetPage()
        compose.onAllNodesWithText("Build a Look")[1].performClick()
        compose.waitForIdle()
        idleFor(SDKDefaults.WIDGET_INIT_TIMEOUT_MS)
        waitFor("Couldn't open the Styler")
        compose.onNodeWithText("The Styler took too long to start.").assertIsDisplayed()
    }

    @Test
    fun lookLinkAtLaunchAndLaterOpensTheProductWithTheStylerOnTheLook() {
        val atLaunch = Intent(Intent.ACTION_VIEW, Uri.parse("zeligdemo://look?lookId=L1&code=SA-OW301"), context, MainActivity::class.java)
        fun later(lookId: String, code: String) = scenario.onActivity {
            InstrumentationRegistry.getInstrumentation()
                .callActivityOnNewIntent(it, Intent(Intent.ACTION_VIEW, Uri.parse("zeligdemo://look?lookId=$lookId&code=$code")))
            // The activity keeps the new intent; ActivityScenario knows its activity by the launch intent.
            it.intent = atLaunch
        }
        openStore(intent = atLaunch)
        assertEquals(listOf("SA-OW301", "L1"), widgetOpens().fields("productCode", "lookId"))
        inDialog("Cropped Trench").assertExists()
        // A look on the product whose Styler is open: the open widget is asked for it at once.
        later("L3", "SA-OW301")
        compose.waitForIdle()
        assertEquals(listOf("SA-OW301", "L3"), openArgs().fields("productCode", "lookId"))
        postFromWidget("lifecycle", """{"type":"close"}""")

        // Another product: the same page, ready, is asked at once.
        val page = shadowOf(widgetView).lastLoadDataWithBaseURL
        later("L2", "SA-DN401")
        assertEquals(listOf("SA-DN401", "L2"), opensOn(page).fields("productCode", "lookId"))
        inDialog("High-Rise Straight Jean").assertExists()
    }

    @Test
    fun perfMonitorShowsTheTapToOpenTimeAndTheWidgetsMarks() {
        val shopPage = warmShop()
        // The first card with a look: its star opens the Styler on that product, on the warm page.
        compose.onAllNodesWithContentDescription("Build a Look")[0].performClick()
        assertEquals(listOf("SA-DR101", "PRODUCT_DETAIL"), opensOn(shopPage).fields("productCode", "entry"))
        postFromWidget("perf", """{"kind":"mark","label":"widget:first-paint","elapsedMs":12}""")
        postFromWidget("lifecycle", """{"type":"modalOpened"}""")
        postFromWidget("lifecycle", """{"type":"close"}""")

        openDiagnostics("Perf Monitor")
        waitFor("Tap → open")
        listOf("PLP star - SA-DR101", "preheated (warm at tap)", "widget:first-paint", "12 ms", "modalOpened")
            .forEach { compose.onNodeWithText(it).assertExists() }
        waitFor("SDK ", substring = true)
    }
}
