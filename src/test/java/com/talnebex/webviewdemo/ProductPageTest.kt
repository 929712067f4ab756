package com.talnebex.webviewdemo

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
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
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

/** Job 5: the product page. */
class ProductPageTest : AppTest() {
    /** The images the page's gallery asked for (the only images drawn to fit, not cropped). */
    private val gallery = mutableListOf<String>()

    @Before
    fun recordGalleryImages() {
        Coil.setImageLoader(ImageLoader.Builder(context).components {
            add(object : Interceptor {
                override suspend fun intercept(chain: Interceptor.Chain): ImageResult {
                    if (chain.request.scale == Scale.FIT) gallery += chain.request.data.toString().substringAfterLast('/')
                    return ErrorResult(null, chain.request, IOException("not drawn in tests"))
                }
            })
        }.build())
    }

    @After
    fun defaultImages() = Coil.reset()

    @Test
    fun swatchesSwitchVariantAndImagesAndAddToBagCountsTracksAndLogsIt() {
        openStore()
        compose.onNodeWithText("Linen Midi Dress").performClick()
        waitFor("Add to bag")
        compose.onNodeWithText(" Sand").assertExists()
        compose.onNodeWithText("Open in Styler").assertExists()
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

        compose.onAllNodesWithContentDescription("Close").onLast().performClick()
        compose.onNodeWithContentDescription("Close").performClick()
        openAccount(settings = true)
        compose.onNodeWithText("Bridge Log").performScrollTo().performClick()
        waitFor("SA-DR102")
        compose.onNodeWithText("Native PDP button").assertExists()
    }
}
