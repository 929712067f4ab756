/*
 * Exercises the Account tab: its header, hero stats and menu rows, the environment badge and store
 * picker, and how the bag, the bridge log and the warm Styler page follow a switch of user. Values
 * are read back from the UI: stat takes the text just before a hero label, and bridgeLogCount
 * opens Settings, reads the Bridge Log row and closes it again.
 */
package com.talnebex.webviewdemo

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The Account tab. */
class AccountTest : AppTest() {
    @Test
    fun headerHeroAndMenuRows() {
        openStore()
        openAccount()
        compose.onNodeWithText("Guest session").assertIsDisplayed()
        listOf("ORDERS", "IN BAG", "FAVORITES").forEach { compose.onNodeWithText(it).assertIsDisplayed() }
        // The environment badge's menu switches the environment.
        compose.onNodeWithText("PROD").performClick()
        waitFor("local-prod")
        compose.onNodeWithText("dev").performClick()
        waitFor("DEV")
        assertEquals("dev", EnvironmentStore.get(context).current)
        compose.onNodeWithText("Orders").performClick()
        waitFor("No orders yet")
        compose.onNodeWithContentDescription("Close").performClick()
        compose.onNodeWithText("Settings").performClick()
        waitFor("INBOUND")
        compose.onNodeWithText("Done").performClick()
        // The store logo opens the picker on the current store.
        compose.onNodeWithContentDescription("Store: Shop A").performClick()
        waitFor("Current store")
        compose.onNodeWithContentDescription("Back").performClick()
        waitFor("All")
    }

    @Test
    fun bagBridgeLogAndTheStylersPageFollowTheUser() {
        openStore()
        // Captured before any switch, so the later wait can require a newer page.
        val guestPage = awaitWidgetPage()
        compose.onNodeWithText("Linen Midi Dress").performClick()
        waitFor("Add to bag").performClick()
        compose.onNodeWithContentDescription("Close").performClick()
        openAccount()
        assertEquals("1", stat("IN BAG"))
        switchTo("User A")
        waitFor("Signed in")
        assertEquals("0", stat("IN BAG"))
        assertEquals(0, bridgeLogCount())
        // Back in the shop, its warm Styler page is loaded again with User A's identity cookie.
        compose.onAllNodesWithText("Shop")[0].performClick()
        assertTrue(awaitWidgetPage(guestPage).data.contains("shopa_uid=test-user-A;"))
        openAccount()
        switchTo("Guest")
        waitFor("Guest session")
        assertEquals("1", stat("IN BAG"))
        assertEquals(1, bridgeLogCount())
    }

    private fun switchTo(user: String) {
        compose.onNodeWithText("Switch account").performClick()
        waitFor("User B")
        // Matching both text and click action picks the row that switches, not some other plain
        // text with the same name.
        compose.onNode(hasText(user) and hasClickAction()).performClick()
    }

    /** The hero's value above [label]. */
    private fun stat(label: String): String {
        // hasText with an empty substring matches every node with text; the unmerged tree keeps
        // each Text separate, and the nodes' texts are flattened in tree order.
        val texts = compose.onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        // The value precedes its label, e.g. texts ["1", "IN BAG"] give "1"; a missing label makes
        // indexOf -1 and the lookup throws.
        return texts[texts.indexOf(label) - 1]
    }

    /** The count on Settings' Bridge Log row (none shown for an empty log). */
    private fun bridgeLogCount(): Int {
        compose.onNodeWithText("Settings").performClick()
        val row = waitFor("Bridge Log").fetchSemanticsNode().config[SemanticsProperties.Text].map { it.text }
        compose.onNodeWithText("Done").performClick()
        // Index 0 is the label and index 1 the count; with no second text the count is 0.
        return row.getOrNull(1)?.toInt() ?: 0
    }
}
