/*
 * Drives MainActivity through launch and log-in to check the store picker and which tenant the app
 * ends up with. Picking a shop, or passing a known tenant in the demo.tenant extra, leads to the
 * "All" screen and sets EnvironmentStore's tenantID. The vendor's own tenant in that extra leaves
 * the picker showing instead.
 */
package com.talnebex.webviewdemo

import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The store picker, and the chosen store's data downloaded from the server. */
class StoreDataTest : AppTest() {
    @Test
    fun pickerListsTheThreeShopsAndPickingOneLoadsItsData() {
        launch()
        logIn()
        waitFor("Choose your store")
        listOf("Shop A", "Shop B", "Shop C").forEach { compose.onNodeWithText(it).assertIsDisplayed() }
        // No picker row is labelled Vendor, so the vendor's own tenant is not offered next to the
        // shops.
        assertTrue(compose.onAllNodesWithText("Vendor").fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText("Shop B").performClick()
        waitFor("All")
        // The row reads Shop B but the stored ID is lulus, so the displayed label and the tenant
        // ID differ.
        assertEquals("lulus", EnvironmentStore.get(context).tenantID)
        assertTrue(DemoData.hasData)
    }

    @Test
    fun tenantExtraPreselectsAKnownEnabledStore() {
        launch(Intent(context, MainActivity::class.java).putExtra("demo.tenant", "fwrd"))
        logIn()
        waitFor("All")
        assertEquals("fwrd", EnvironmentStore.get(context).tenantID)
    }

    @Test
    fun theVendorTenantExtraIsIgnored() {
        launch(Intent(context, MainActivity::class.java).putExtra("demo.tenant", "talnebex"))
        logIn()
        // Reaching the picker is the whole check: the talnebex extra did not preselect a store.
        waitFor("Choose your store")
    }
}
