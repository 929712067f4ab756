/*
 * Tests the product page: swatches switching the variant, adding to the bag with its tracking and
 * bridge log entries, and, with native graphics, that the served images are drawn in each store.
 * Image requests go through Coil's process-wide loader, which one test swaps for a recording one
 * and every test resets afterwards. The drawing test renders the latest dialog's window to a
 * bitmap and samples the pixel at a node's centre.
 */
package com.talnebex.webviewdemo

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import coil.Coil
import coil.ImageLoader
import coil.intercept.Interceptor
import coil.request.ErrorResult
import coil.request.ImageResult
import coil.size.Scale
import java.io.IOException
import kotlin.math.abs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The product page. */
class ProductPageTest : AppTest() {
    /** The images the page's gallery asked for (the only images drawn to fit, not cropped). */
    private val gallery = mutableListOf<String>()

    /**
     * Installs a loader whose interceptor records the last path segment of each fit-scaled request
     * and then answers every request with an error result, so no request goes past this
     * interceptor.
     */
    private fun recordGalleryImages() {
        Coil.setImageLoader(ImageLoader.Builder(context).components {
            add(object : Interceptor {
                override suspend fun intercept(chain: Interceptor.Chain): ImageResult {
                    if (chain.request.scale == Scale.FIT) gallery += chain.request.data.toString().substringAfterLast('/')
                    return ErrorResult(null, chain.request, IOException("not drawn in tests"))
                }
            })
        }.build())
    }

    /**
     * The loader is process-wide, so the recording one is dropped after each test and the next
     * test gets the default loader back.
     */
    @After
    fun defaultImages() = Coil.reset()

    @Test
    fun swatchesSwitchVariantAndImagesAndAddToBagCountsTracksAndLogsIt() {
        recordGalleryImages()
        openStore()
        compose.onNodeWithText("Linen Midi Dress").performClick()
        waitFor("Add to bag")
        compose.onNodeWithText(" Sand").assertExists()
        compose.onNodeWithText("Open in Styler").assertExists()
        // Right after the page opens, exactly one fit-scaled image has been requested, for the
        // variant shown first.
        assertEquals(listOf("SA-DR101_V1.jpg"), gallery)

        // The Sage swatch: its own images, and no Styler button, as that variant has no look.
        compose.onNodeWithContentDescription("Sage").performClick()
        compose.waitForIdle()
        compose.onNodeWithText(" Sage").assertExists()
        assertEquals("SA-DR102_V1.jpg", gallery.last())
        compose.onNodeWithText("Open in Styler").assertDoesNotExist()

        compose.onNodeWithText("Add to bag").performClick()
        waitFor("Added to bag")
        // The page's bag badge and the shop header's, under the page.
        compose.onAllNodes(hasContentDescription("Bag") and hasText("1")).assertCountEquals(2)
        compose.waitUntil(15_000) {
            accepted("host_button_click", "button" to "add_to_bag", "product_code" to "SA-DR102", "page_type" to "PDP")
                .isNotEmpty()
        }
        compose.onNodeWithText("View bag").performClick()
        waitFor("SKU SA-DR102", substring = true)

        // The last Close shuts the bag and the one left shuts the product page, so Settings can be
        // opened to find the add in the Bridge Log.
        compose.onAllNodesWithContentDescription("Close").onLast().performClick()
        compose.onNodeWithContentDescription("Close").performClick()
        openAccount(settings = true)
        compose.onNodeWithText("Bridge Log").performScrollTo().performClick()
        waitFor("SA-DR102")
        compose.onNodeWithText("Native PDP button").assertExists()
    }

    /** Whether the node described [description] in the top dialog shows [rgb] (0 to 1) at its centre. */
    private fun shows(description: String, rgb: List<Float>): Boolean {
        // Only nodes inside a dialog count, matching the latest dialog whose window is drawn
        // below.
        val centre = compose.onAllNodes(hasContentDescription(description) and hasAnyAncestor(isDialog()))[0]
            .fetchSemanticsNode().boundsInWindow.center
        val window = ShadowDialog.getLatestDialog().window!!.decorView
        // The latest dialog's whole decor view is drawn into an ARGB bitmap, and the node's window
        // coordinates are then used as pixel coordinates in it.
        val drawn = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888).also { window.draw(Canvas(it)) }
        val pixel = drawn.getPixel(centre.x.toInt(), centre.y.toInt())
        // Each channel must lie within 2 of the wanted fraction times 255; for example 0.93 gives
        // 237.15, so 236 to 239 pass.
        return listOf(Color.red(pixel), Color.green(pixel), Color.blue(pixel)).zip(rgb).all { (c, want) -> abs(c - want * 255) <= 2 }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun galleryAndSwatchesShowTheServedImagesInTheProductsColourInEachStore() {
        openStore()
        // Per store: its tenant, a product's colour, then that product's name and its swatches.
        listOf(
            Triple("revolve", listOf(0.93f, 0.86f, 0.76f), listOf("Linen Midi Dress", "Sand", "Sage")),
            Triple("lulus", listOf(0.96f, 0.78f, 0.80f), listOf("Tiered Maxi Dress", "Blush", "Ivory")),
            Triple("fwrd", listOf(0.10f, 0.10f, 0.12f), listOf("Draped Jersey Gown", "Black", "Emerald")),
        ).forEachIndexed { i, (tenant, rgb, shown) ->
            if (i > 0) {
                // For each store after the first, the activity is closed and the cached data
                // discarded, so the relaunch with the demo.tenant extra does not reuse the
                // previous store's data.
                scenario.close()
                DemoData.discardCache(context)
                launch(Intent(context, MainActivity::class.java).putExtra("demo.tenant", tenant))
            }
            // The product name is also the gallery's content description, so the first entry of
            // shown is both clicked here and checked for colour below.
            waitFor(shown[0]).performClick()
            waitFor("Add to bag")
            // The gallery's white and the swatches' grey give way to the images the stub serves.
            shown.forEach { description ->
                compose.waitUntil(15_000) { shows(description, rgb) }
            }
        }
    }
}
