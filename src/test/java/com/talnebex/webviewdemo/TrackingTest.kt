package com.talnebex.webviewdemo

import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.talnebex.styler.sdk.TalnebexStyler
import com.talnebex.styler.sdk.TalnebexStylerConfig
import com.talnebex.styler.sdk.TalnebexTrackedEvent.Outcome
import com.talnebex.styler.sdk.TalnebexTracker
import com.talnebex.styler.sdk.tracking.EventReporter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Events tracked before the SDK has a config wait in its queue; each outcome shows in the Tracking Log. */
class TrackingTest : AppTest() {
    /** The SDK as a fresh process has it: no config yet, so no one to send events as. */
    private fun noConfigYet() {
        EventReporter.resetForTesting()
        TalnebexTracker.isTestReporting = true
    }

    @After
    fun appObserver() {
        TalnebexTracker.onEvent = null
    }

    private fun favorite(name: String) =
        compose.onNode(hasContentDescription("Add to favorites") and hasAnyAncestor(hasText(name))).performClick()

    private fun openTrackingLog() {
        openAccount(settings = true)
        compose.onNodeWithText("Tracking Log").performScrollTo().performClick()
    }

    @Test
    fun eventTrackedBeforeAConfigIsQueuedThenSentOnceTheShopGivesOne() {
        openStore()
        noConfigYet()
        favorite("Wrap Mini Dress")
        // Back to the shop from Account: the shop prepares the Styler, which gives the SDK its config.
        compose.onAllNodesWithText("Account")[0].performClick()
        waitFor("Switch account")
        compose.onAllNodesWithText("Shop")[0].performClick()
        compose.waitUntil(15_000) { accepted("host_button_click", "product_code" to "SA-DR111").isNotEmpty() }
        openTrackingLog()
        waitFor("HTTP 200")
        compose.onNodeWithText("queued (1 waiting)").assertExists()
        compose.onNodeWithText("no body yet — identity (org_id / u_id) is unknown until config arrives").assertExists()
    }

    @Test
    fun eventThatCannotBeDeliveredShowsAsFailed() {
        openStore()
        networkDown {
            favorite("Wrap Mini Dress")
            openTrackingLog()
            waitFor("failed — Network is unreachable")
        }
    }

    @Test
    fun queueKeepsTheNewestFiftyAndSendsThemOnceConfigured() {
        noConfigYet()
        val seen = mutableListOf<Outcome>()
        TalnebexTracker.onEvent = { seen += it.outcome }
        repeat(51) { TalnebexTracker.track("queue_probe", mapOf("n" to it)) }
        EventReporter.waitForQueuedWork()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals((1..50).map { Outcome.Queued(it) } + Outcome.Queued(50), seen)

        TalnebexStyler.prepare(context, TalnebexStylerConfig("rvlv01", "PARTNER_ID_2", "").apply {
            dataApiBaseURL = "https://data-api.vendor.example"
        })
        compose.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); seen.size == 101 }
        // The oldest was dropped when the 51st came; the other 50 reached the events server.
        assertEquals(setOf(Outcome.Sent(200)), seen.drop(51).toSet())
        val delivered = accepted("queue_probe").map { org.json.JSONObject(it.getString("content")).getInt("n") }
        assertEquals((1..50).toList(), delivered.sorted())
    }
}
