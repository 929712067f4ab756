/*
 * Drives the Environment dialog from Settings through the UI and checks both what it shows and
 * what EnvironmentStore keeps. It first checks the default environment's backend list and resolved
 * URLs, then picks a local environment and types a host, expecting the loader and data URLs to
 * follow.
 */
package com.talnebex.webviewdemo

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Test

/** The Environment dialog, opened from Settings' Widget section. */
class EnvironmentTest : AppTest() {
    @Test
    fun backendListHostFieldAndResolvedUrlsFollowTheEnvironment() {
        openStore()
        openAccount(settings = true)
        compose.onNode(hasText("Environment") and hasText("prod")).performClick()
        waitFor("BACKEND")
        listOf("dev", "local", "local-prod").forEach { compose.onNode(hasText(it) and hasClickAction()).assertExists() }
        waitFor("https://widget.vendor.example/3.0.0/shop-a/style-fit-loader.js")
        waitFor("https://data-api.vendor.example")
        // The default environment offers no editable text, and the host field appears after a
        // local environment is picked below.
        compose.onNode(hasSetTextAction()).assertDoesNotExist()
        // A local environment: the host field, and the loader on that host.
        compose.onNode(hasText("local") and hasClickAction()).performClick()
        waitFor("LOCAL SERVER")
        compose.onNode(hasSetTextAction()).performTextReplacement("devbox.lan")
        waitFor("http://devbox.lan:3443/style-fit-loader.local-dev.js")
        waitFor("https://data-api.dev.vendor.example")
        // The choice and the typed host must reach the store as well as the screen.
        val env = EnvironmentStore.get(context)
        assertEquals("local" to "devbox.lan", env.current to env.localHost)
    }
}
