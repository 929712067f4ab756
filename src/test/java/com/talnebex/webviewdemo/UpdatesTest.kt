/*
 * Checks the update flow on a running MainActivity. At start the Updater finds a newer release,
 * and the Account screen shows it with a badge. Install downloads the file into the cache's
 * updates folder and hands it to the package installer through a FileProvider intent. Tests reach
 * Updater's private stateHolder by reflection to force each UpdateState and watch the footer
 * follow. freshUpdater resets that state and the downloads before each test, so one test's
 * download does not carry into the next.
 */
package com.talnebex.webviewdemo

import android.app.Application
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutInfo
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The update check on start, the Account footer and badge, and Install. */
class UpdatesTest : AppTest() {
    /**
     * Reads the private stateHolder field of the Updater object. Writing its value redraws the UI
     * as if a check had finished. This breaks if the field is renamed or stops being a
     * MutableState.
     */
    @Suppress("UNCHECKED_CAST")
    private val updateState: MutableState<UpdateState>
        get() = Updater::class.java.getDeclaredField("stateHolder").apply { isAccessible = true }
            .get(Updater) as MutableState<UpdateState>
    private val app get() = shadowOf(context as Application)

    @Before
    fun freshUpdater() {
        // Back to Checking with an empty updates folder, so each test sees the start-up check and
        // downloads the file anew.
        updateState.value = UpdateState.Checking
        File(context.cacheDir, "updates").deleteRecursively()
    }

    /**
     * Whether the Account tab holds a node painted the update badge's red. The badge has no semantics of
     * its own (the bar item clears its icon's), so this walks the tab's layout nodes.
     */
    private fun accountTabHasBadge(): Boolean {
        // A node counts as red when one of its modifiers is a BackgroundElement whose private
        // color field equals the packed value of Color(0xFFFF3B30). Otherwise its z-sorted
        // children, reached by reflection, are searched depth-first.
        fun red(node: LayoutInfo): Boolean = node.getModifierInfo().any { info ->
            val modifier = info.modifier
            modifier.javaClass.simpleName == "BackgroundElement" &&
                modifier.javaClass.getDeclaredField("color").apply { isAccessible = true }.getLong(modifier) ==
                Color(0xFFFF3B30).value.toLong()
        } || (node.javaClass.getMethod("getZSortedChildren").invoke(node) as MutableVector<*>).asMutableList()
            .any { red(it as LayoutInfo) }
        // Starts the search at the layout node behind the clickable node labelled Account, the tab
        // item itself.
        return red(compose.onNode(hasText("Account") and hasClickAction()).fetchSemanticsNode().layoutInfo)
    }

    private fun openAccountWithTheStubsRelease(): AppRelease {
        openStore()
        // Waits, up to 15 seconds, until the start-up check reports an Available release.
        compose.waitUntil(15_000) { Updater.state is UpdateState.Available }
        openAccount()
        return (Updater.state as UpdateState.Available).release
    }

    @Test
    fun newerReleaseIsOfferedAndInstallHandsTheDownloadToTheInstaller() {
        val release = openAccountWithTheStubsRelease()
        assertTrue(accountTabHasBadge())
        waitFor("New version available")
        compose.onNodeWithText("Install now").performClick()
        // Each poll idles Compose so the download can finish and the install activity can start.
        compose.waitUntil(15_000) { compose.waitForIdle(); app.peekNextStartedActivity() != null }
        val install = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.talnebex.stylerapp.fileprovider", install.data!!.authority)
        assertTrue(install.data!!.path!!.endsWith("/${release.name}"))
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val apk = File(context.cacheDir, "updates/${release.name}")
        // The cached file must match both the release file on disk and the size the release
        // announced.
        assertEquals(File("stubs/data/release/${release.name}").length(), apk.length())
        assertEquals(release.size, apk.length())
    }

    @Test
    fun footerShowsUpToDateFailedWithRetryAndRefusesADownloadOfTheWrongSize() {
        val release = openAccountWithTheStubsRelease()
        // A copy carrying the installed version code is not newer, so isUpdateAvailable gives
        // false for it.
        val current = release.copy(code = Updater.currentCode)
        assertFalse(Updater.isUpdateAvailable(current))
        updateState.value = UpdateState.UpToDate(current)
        waitFor("You're up to date")
        assertFalse(accountTabHasBadge())
        updateState.value = UpdateState.Failed
        waitFor("Couldn't check for updates")
        // Retry runs the check again, which finds the same release and brings the offer back.
        compose.onNodeWithText("Retry").performClick()
        waitFor("New version available")
        // A file whose length is not the announced size never reaches the installer.
        updateState.value = UpdateState.Available(release.copy(size = release.size + 1))
        compose.onNodeWithText("Install now").performClick()
        waitFor("download failed")
        // The size mismatch stops the install, so no activity was started.
        assertNull(app.nextStartedActivity)
    }
}
