/*
 * Exercises checkout, the order list and returns, built on BagFlowTest's bag filling. placeOrder
 * runs checkout from the bag and reads the order id from the confirmation dialog, and the tests
 * follow that id into the orders list and the return flow. Tracking is checked by polling the
 * events stub through accepted, which only counts events from the current test.
 */
package com.talnebex.webviewdemo

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Checkout, then orders and returns. */
class OrdersTest : BagFlowTest() {
    /** Checks the bag out and places the order; returns the order id the order-placed dialog shows. */
    private fun placeOrder(): String {
        openBag()
        click("Checkout")
        waitFor("Place order").performClick()
        waitFor("Thank you!")
        // The id comes from the dialog's subtitle: its joined text values are searched for R
        // followed by nine digits, and the non-null assertion fails the test when none is found.
        val subtitle = compose.onNode(hasText("Order R", substring = true))
            .fetchSemanticsNode().config[SemanticsProperties.Text].joinToString()
        return Regex("R\\d{9}").find(subtitle)!!.value
    }

    /**
     * Counts clickable nodes showing exactly text; taken on the order details and again in the
     * return picker, the difference shows how many picker rows offer that product.
     */
    private fun count(text: String) = compose.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().size

    @Test
    fun checkoutIsTrackedAndPlacingTheOrderEmptiesTheBagAndLeadsToOrders() {
        openStore()
        addToBag("Silk Cami", times = 2)
        val orderId = placeOrder()
        // Two copies of the cami at $88.00 each make the $176.00 shown beside the order id.
        compose.onNodeWithText("Order $orderId · $176.00").assertExists()
        // The event reaches the events stub asynchronously, so it is polled; item_count is
        // compared as the string 2 because accepted compares properties with optString.
        compose.waitUntil(15_000) { accepted("checkout_started", "item_count" to "2").isNotEmpty() }
        click("View orders")
        waitFor("Order $orderId")
        compose.onNodeWithText("Placed").assertExists()
        compose.onAllNodesWithContentDescription("Close").onLast().performClick()
        openBag()
        waitFor("Your bag is empty")
    }

    @Test
    fun withNoOrdersTheListSaysSoAndStartShoppingReturnsToTheShop() {
        openStore()
        openAccount()
        waitFor("History and returns").performClick()
        waitFor("No orders yet")
        click("Start shopping")
        waitFor("Build a Look")
        compose.onNodeWithContentDescription("Bag").assertExists()
    }

    @Test
    fun aPartialThenAFullReturnIsTrackedAndChangesTheStatus() {
        openStore()
        addToBag("Silk Cami")
        addToBag("Cropped Trench")
        val orderId = placeOrder()
        click("View orders")
        waitFor("Order $orderId").performClick()
        waitFor("Order details")
        // Return the cami: choose it, review, confirm.
        click("Start return")
        waitFor("Select items to return")
        // Requiring a clickable node that also mentions Qty 1 picks the selectable line in the
        // return picker, not other text naming the same product.
        compose.onNode(hasText("Silk Cami") and hasClickAction() and hasText("Qty 1", substring = true)).performClick()
        click("Return 1 item")
        waitFor("Return 1 item?")
        click("Confirm")
        waitFor("Return submitted")
        compose.waitUntil(15_000) { accepted("order_returned", "order_id" to orderId).isNotEmpty() }
        click("Done")
        waitFor("Partially returned")
        // The returned cami is not offered again; the trench is.
        val camis = count("Silk Cami")
        val trenches = count("Cropped Trench")
        click("Start return")
        waitFor("Select items to return")
        assertEquals(camis, count("Silk Cami"))
        assertEquals(trenches + 1, count("Cropped Trench"))
        compose.onNode(hasText("Cropped Trench") and hasClickAction() and hasText("Qty 1", substring = true)).performClick()
        click("Return 1 item")
        click("Confirm")
        waitFor("Return submitted")
        click("Done")
        compose.waitForIdle()
        // After the second return nothing is left to return: the partial status and the Start
        // return button are gone, and the status reads Returned.
        assertTrue(compose.onAllNodesWithText("Partially returned").fetchSemanticsNodes().isEmpty())
        assertTrue(compose.onAllNodesWithText("Start return").fetchSemanticsNodes().isEmpty())
        compose.onAllNodesWithText("Returned")[0].assertExists()
    }
}
