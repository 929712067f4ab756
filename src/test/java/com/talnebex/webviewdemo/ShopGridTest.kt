package com.talnebex.webviewdemo

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The shop grid; and the store data's failure path, the storefront with the server out of reach. */
class ShopGridTest : AppTest() {
    private val grid get() = compose.onNode(hasScrollToIndexAction())

    /** Whether [name]'s card carries the look star. */
    private fun hasStar(name: String): Boolean {
        grid.performScrollToNode(hasText(name))
        return compose.onAllNodes(hasContentDescription("Build a Look") and hasAnyAncestor(hasText(name)))
            .fetchSemanticsNodes().isNotEmpty()
    }

    private fun shown(name: String) = compose.onAllNodes(hasText(name)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun gridFiltersByCategoryAndFavoritesAndStarsTheProductsWithALook() {
        openStore()
        compose.onNodeWithText("Talnebex Styler").assertExists()
        compose.onNodeWithContentDescription("Bag").assertExists()
        waitFor("Build a Look")
        compose.onNodeWithText("Show favorites only").assertExists()
        ProductCategory.entries.forEach { compose.onNodeWithText(it.displayName).assertExists() }
        // Silk Cami and the jean have a look only by the look server; the trench only by the data
        // file (the server does not know it), the linen dress by both.
        compose.waitUntil(15_000) { hasStar("Silk Cami") }
        val stars = listOf("Linen Midi Dress", "Wrap Mini Dress", "Cropped Trench", "High-Rise Straight Jean", "Strappy Block Heel")
        assertEquals(listOf(true, false, true, true, false), stars.map(::hasStar))

        // A category chip filters; tapping the selected one again clears it.
        grid.performScrollToIndex(0)
        compose.onNodeWithText("Tops").performClick()
        compose.waitForIdle()
        assertTrue(shown("Silk Cami") && !shown("Linen Midi Dress"))
        compose.onNodeWithText("Tops").performClick()
        compose.waitForIdle()
        assertTrue(shown("Linen Midi Dress"))

        // Adding a favorite is tracked; the switch then leaves only the favorites.
        grid.performScrollToNode(hasText("Wrap Mini Dress"))
        compose.onNode(hasContentDescription("Add to favorites") and hasAnyAncestor(hasText("Wrap Mini Dress"))).performClick()
        compose.waitUntil(15_000) {
            accepted("host_button_click", "button" to "favorite", "product_code" to "SA-DR111", "page_type" to "PLP").isNotEmpty()
        }
        grid.performScrollToIndex(0)
        compose.onNode(isToggleable()).performClick()
        compose.waitForIdle()
        assertTrue(shown("Wrap Mini Dress") && !shown("Linen Midi Dress") && !shown("Silk Cami"))
        compose.onNodeWithContentDescription("Remove from favorites").assertExists()
    }

    @Test
    fun shopCHasNoBuildALookBanner() {
        openStore("Shop C")
        compose.onNodeWithText("Talnebex Styler").assertExists()
        assertTrue(!shown("Build a Look"))
    }

    @Test
    fun storefrontThatCannotLoadShowsTheReasonAndRetryOpensTheShop() {
        launch()
        logIn()
        networkDown {
            waitFor("Shop A").performClick()
            waitFor("Couldn't load the storefront")
            compose.onNodeWithText("Network is unreachable").assertExists()
        }
        compose.onNodeWithText("Retry").performClick()
        waitFor("All")
        assertTrue(DemoData.hasData)
    }

    @Test
    fun withTheFileCachedTheShopOpensWithoutTheServer() {
        launch()
        logIn()
        waitFor("Shop A").performClick()
        waitFor("All")
        scenario.close()
        // A new process: the downloaded file stays, the server is out of reach.
        setStatic(EnvironmentStore::class.java, "instance", null)
        setLoginPassed(false)
        networkDown {
            launch()
            waitFor("Linen Midi Dress")
            assertTrue(!shown("Couldn't load the storefront"))
        }
    }
}
