/*
 * Covers the Settings dialog's sections through the UI: shared look links, a later store switch,
 * the widget, host and data facts, refreshing data and clearing diagnostic logs. Most tests open a
 * store and then Settings through AppTest's helpers, while one builds a DemoState by hand to call
 * resolveShareLink directly. Opened looks are observed through WebViewKeeper.lastConfig, restarts
 * through the shadow application's started activities, and toasts through ShadowToast; the refresh
 * test installs AnyThreadToast so a toast made off the main thread still gets a looper.
 */
package com.talnebex.webviewdemo

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.Toast
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.talnebex.styler.sdk.TalnebexHostContext
import com.talnebex.styler.sdk.TalnebexPerfEvent
import com.talnebex.styler.sdk.TalnebexStyler
import com.talnebex.styler.sdk.presentation.WebViewKeeper
import com.talnebex.webviewdemo.ui.formatTimestamp
import com.talnebex.webviewdemo.ui.resolveShareLink
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

/** The Settings dialog's sections. */
class SettingsTest : AppTest() {
    /**
     * The application's shadow, whose queue of started activities tells whether the app asked for
     * a restart.
     */
    private val app get() = shadowOf(context as Application)

    /**
     * Opens the link field, types link into the only text field on screen and submits it.
     */
    private fun pasteLink(link: String) {
        compose.onNodeWithText("Open a shared look link").performClick()
        compose.onNode(hasSetTextAction()).performTextInput(link)
        compose.onNodeWithText("Open the look").performClick()
    }

    /** Waits for the Styler to be opened on [lookId] and returns the product it was opened on. */
    private fun stylerProductFor(lookId: String): String {
        // Compose is idled on each poll so the link can resolve and the Styler open before
        // lastConfig's lookId is compared; resetStyler clears lastConfig before each test.
        compose.waitUntil(15_000) { compose.waitForIdle(); WebViewKeeper.lastConfig?.lookId == lookId }
        return WebViewKeeper.lastConfig!!.productCode
    }

    @Test
    fun linkWithoutALookIsRefusedAndADirectLinkOpensItsProductOnTheLook() {
        openStore()
        openAccount(settings = true)
        // An unknown short link: no redirect, so no lookId.
        pasteLink("https://styler.shop.example/s/none")
        waitFor("No lookId in that link.")
        // The rejected text is replaced by a direct link carrying both the look and the product
        // code, and the Styler must open on exactly that product.
        compose.onNode(hasSetTextAction()).performTextReplacement("zeligdemo://look?lookId=look-d&code=SA-OW301")
        compose.onNodeWithText("Open the look").performClick()
        assertEquals("SA-OW301", stylerProductFor("look-d"))
        waitFor("Add to bag")
    }

    @Test
    fun shortLinkIsFollowedOneRedirectToItsLook() {
        openStore()
        openAccount(settings = true)
        // A link without a scheme is still accepted and followed through one redirect to a look on
        // product SA-DN401.
        pasteLink("styler.shop.example/s/a2")
        assertEquals("SA-DN401", stylerProductFor("look-a2"))
        waitFor("Add to bag")
    }

    @Test
    fun lookWithNoProductToOpenOnShowsItsError() {
        val env = EnvironmentStore.get(context)
        // The state holds empty lists and fresh stores, and the link names a look but no code, so
        // the expected result is the error that no product is available.
        val state = DemoState(
            emptyList(), BagStore { emptyList() }, BridgeEventLog(), TestUserStore(context), PerfMonitor(),
            FavoritesStore(emptyList()), OrderStore(), TrackedEventLog(), ShopNavigator(), StorePickerRequest(), env,
            LookResolver(env),
        )
        val error = mutableStateOf<String?>(null)
        runBlocking {
            resolveShareLink(state, {}, mutableStateOf(false), mutableStateOf("zeligdemo://look?lookId=L"), error)
        }
        assertEquals("No product to open the look on yet.", error.value)
    }

    @Test
    fun laterStorePickSwitchesThroughItsPhasesWithRetryCancelAndRestart() {
        openStore()
        openAccount(settings = true)
        compose.onNodeWithText("Store").performClick()
        waitFor("Current store")
        // While every new HTTPS connection fails, both the first attempt and Retry must end on the
        // error screen carrying the connection's message.
        networkDown {
            compose.onNodeWithText("Shop B").performClick()
            waitFor("Couldn't switch to Shop B")
            compose.onNodeWithText("Network is unreachable").assertExists()
            compose.onNodeWithText("Retry").performClick()
            waitFor("Couldn't switch to Shop B")
        }
        // Cancel goes back to the store the switch started from, also after a retry.
        compose.onNodeWithText("Cancel").performClick()
        waitFor("Current store")
        // Cancelling must leave the tenant of the store the app started on, even though a retry
        // ran.
        assertEquals("revolve", EnvironmentStore.get(context).tenantID)
        // A switch cancelled while it still runs stays cancelled.
        StoreSwitch.begin(context, EnvironmentStore.get(context), "lulus")
        StoreSwitch.cancel(EnvironmentStore.get(context))
        repeat(20) { compose.waitForIdle(); Thread.sleep(100) }
        assertNull(StoreSwitch.phase)
        compose.onNodeWithText("Current store").assertExists()
        val phases = mutableListOf<String>()
        // Records each phase's class name on every snapshot write, skipping consecutive repeats so
        // a phase written many times appears once; the list is locked because writes may come from
        // other threads.
        val observer = Snapshot.registerGlobalWriteObserver {
            StoreSwitch.phase?.javaClass?.simpleName?.let { synchronized(phases) { if (phases.lastOrNull() != it) phases += it } }
        }
        try {
            compose.onNodeWithText("Shop B").performClick()
            waitFor("Shop B is ready")
        } finally {
            observer.dispose()
        }
        assertEquals(listOf("Clearing", "Downloading", "Ready"), phases)
        // Reaching Ready must not restart the app by itself; Continue below does.
        assertNull(app.nextStartedActivity)
        compose.onNodeWithText("Continue").performClick()
        assertEquals("Entering Shop B", ShadowToast.getTextOfLatestToast())
        val restart = app.nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        // Masking the intent's flags with both and comparing to both checks that each is set while
        // allowing extra flags.
        val newTask = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        assertEquals(newTask, restart.flags and newTask)
        // The new tenant is stored by the time the restart is requested.
        assertEquals("lulus", EnvironmentStore.get(context).tenantID)
    }

    @Test
    fun widgetHostContextAndDataSectionsShowTheirFacts() {
        openStore()
        openAccount(settings = true)
        listOf("SDK build", "SDK packaged", "App built", "downloaded copy", "2026.11.19-a1").forEach { waitFor(it) }
        // The expected text is built with the app's own formatTimestamp from the cache date, so it
        // matches however that date is formatted.
        compose.onNodeWithText(formatTimestamp(DemoData.cacheDate(context)!!)).assertExists()
        val host = TalnebexHostContext.capture(context)
        compose.onNodeWithText("${host.platform} · ${host.idiom}").assertExists()
        compose.onNodeWithText("How your backend maps to this").performScrollTo().performClick()
        waitFor("window.__talnebexHost")
        waitFor("\"platform\":\"android\"", substring = true)
        compose.onAllNodesWithText("Done").onLast().performClick()
        compose.onNodeWithText("Preview").performScrollTo().performClick()
        waitFor("Store data")
        waitFor("\"version\": \"2026.11.19-a1\"", substring = true)
    }

    @Test
    @Config(shadows = [AnyThreadToast::class])
    fun refreshRestartsOnlyWhenTheDataChanged() {
        openStore()
        openAccount(settings = true)
        compose.onNodeWithText("Refresh").performScrollTo().performClick()
        waitFor("Last: ", substring = true)
        assertNull(app.nextStartedActivity)
        // What the app holds is older than the server's file.
        setStatic(DemoData::class.java, "rawJSON", "{}")
        compose.onNodeWithText("Refresh").performScrollTo().performClick()
        // peekNextStartedActivity leaves the intent queued; the wait ends as soon as a restart has
        // been requested.
        compose.waitUntil(15_000) { compose.waitForIdle(); app.peekNextStartedActivity() != null }
        assertEquals("Entering the new data", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun diagnosticsListTheirEntriesAndClear() {
        openStore()
        compose.onNodeWithText("Linen Midi Dress").performClick()
        waitFor("Add to bag").performClick()
        compose.onNodeWithContentDescription("Close").performClick()
        // A perf mark emitted directly gives the Perf Monitor an entry without running the widget.
        TalnebexStyler.emitPerf(TalnebexPerfEvent("widget: ready", 120, TalnebexPerfEvent.Kind.Mark))
        openAccount(settings = true)
        listOf(
            Triple("Tracking Log", "host_button_click", "No reported events yet"),
            Triple("Bridge Log", "SA-DR101", "No bridge events yet"),
            Triple("Perf Monitor", "widget: ready", "No measurements yet"),
        ).forEach { (log, entry, empty) ->
            compose.onNode(hasText(log) and hasClickAction()).performScrollTo().performClick()
            // Each log is opened from its row and must show the entry produced above, then its
            // empty text after Clear.
            waitFor(entry)
            compose.onNodeWithText("Clear").performClick()
            waitFor(empty)
            compose.onNodeWithContentDescription("Close").performClick()
            // The row's count is gone.
            assertEquals(listOf(log), waitFor(log).fetchSemanticsNode().config[SemanticsProperties.Text].map { it.text })
        }
    }
}

/**
 * The test rule resumes coroutines on the IO thread that finished (on a device, the Settings scope resumes on
 * the main thread), so the restart's toast is made there: let it take the main looper.
 */
@Implements(Toast::class)
class AnyThreadToast : ShadowToast() {
    /**
     * Takes the given looper, else the calling thread's, else the main looper, so a toast made on
     * a thread without a looper still has one.
     */
    @Implementation
    protected fun getLooper(looper: Looper?): Looper = looper ?: Looper.myLooper() ?: Looper.getMainLooper()
}
