package com.talnebex.webviewdemo

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import org.junit.Assert.assertTrue
import org.junit.Test

/** The steps the bag, checkout and orders tests share: filling the bag from product pages. */
abstract class BagFlowTest : AppTest() {
    /** Opens [name]'s product page from the shop grid, taps "Add to bag" [times] and closes the page. */
    fun addToBag(name: String, times: Int = 1) {
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(name))
        compose.onNodeWithText(name).performClick()
        repeat(times) { waitFor("Add to bag").performClick() }
        compose.onAllNodesWithContentDescription("Close").onLast().performClick()
        compose.waitForIdle()
    }

    /** The header's bag button, back at the top of the grid. */
    fun openBag() {
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
        compose.onNodeWithContentDescription("Bag").performClick()
    }

    fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()
}

/** The bag. */
class BagTest : BagFlowTest() {
    @Test
    fun bagGroupsCopiesStepsRemovesAndClearsThroughASheet() {
        openStore()
        addToBag("Linen Midi Dress", times = 2)
        addToBag("Silk Cami")
        openBag()
        // Two copies of the dress are one line of 2; with the cami, 3 items.
        waitFor("3 items")
        compose.onNodeWithText("$148.00 each").assertExists()
        compose.onNodeWithText("$296.00").assertExists()
        compose.onAllNodesWithText("$384.00").onFirst().assertExists()
        // + adds a copy of the cami, − takes one away again.
        compose.onAllNodesWithText("+")[1].performClick()
        waitFor("4 items")
        compose.onAllNodesWithText("−")[1].performClick()
        waitFor("3 items")
        // The bin removes the whole dress group.
        compose.onAllNodesWithContentDescription("Remove")[0].performClick()
        waitFor("1 item")
        assertTrue(compose.onAllNodes(hasText("SKU SA-DR101", substring = true)).fetchSemanticsNodes().isEmpty())
        // Clear asks first: Cancel keeps the bag, Clear empties it.
        click("Clear")
        waitFor("Clear your bag?")
        click("Cancel")
        compose.waitForIdle()
        compose.onNodeWithText("1 item").assertExists()
        click("Clear")
        waitFor("Clear your bag?")
        compose.onAllNodesWithText("Clear").onLast().performClick()
        waitFor("Your bag is empty")
        assertTrue(compose.onAllNodesWithText("Clear").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun anUnpricedLineBlocksCheckoutUntilRemoved() {
        openStore()
        addToBag("Woven Tote")
        addToBag("Silk Cami")
        openBag()
        waitFor("Price unavailable")
        compose.onNodeWithText("Some items have no price — remove them to check out.").assertExists()
        compose.onNode(hasText("Checkout") and hasClickAction()).assertIsNotEnabled()
        compose.onAllNodesWithContentDescription("Remove")[0].performClick()
        waitFor("1 item")
        compose.onNode(hasText("Checkout") and hasClickAction()).assertIsEnabled()
        assertTrue(compose.onAllNodesWithText("Price unavailable").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun anEmptyBagShowsItsEmptyState() {
        openStore()
        openBag()
        waitFor("Your bag is empty")
        assertTrue(compose.onAllNodesWithText("Checkout").fetchSemanticsNodes().isEmpty())
    }
}
