package com.talnebex.webviewdemo

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * What the app tests share: the app's singletons put back as a fresh process has them (they live
 * on between tests in one Robolectric sandbox), MainActivity launched as a user opens it, and the
 * steps every job starts with: log in, pick a store, wait for its data from stubs/.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    val context: Context get() = ApplicationProvider.getApplicationContext()
    lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun freshProcess() {
        setStatic(EnvironmentStore::class.java, "instance", null)
        setLoginPassed(false)
        DemoData.discardCache(context)
        StoreSwitch.complete()
    }

    @After
    fun closeActivity() {
        if (::scenario.isInitialized) scenario.close()
    }

    fun launch(intent: Intent = Intent(context, MainActivity::class.java)) {
        scenario = ActivityScenario.launch(intent)
    }

    fun logIn(username: String = "demo-user", password: String = "PASSWORD_PLACEHOLDER") {
        compose.onNodeWithText("Username").performTextInput(username)
        compose.onNodeWithText("Password").performTextInput(password)
        // The title and the button both read "Sign in"; the button comes second.
        compose.onAllNodesWithText("Sign in")[1].performClick()
    }

    /** Launches, logs in and opens [store] with its data downloaded. */
    fun openStore(store: String = "Shop A", intent: Intent = Intent(context, MainActivity::class.java)) {
        launch(intent)
        logIn()
        waitFor(store).performClick()
        waitFor("All")
    }

    fun waitFor(text: String, substring: Boolean = false, timeoutMs: Long = 15_000): SemanticsNodeInteraction {
        compose.waitUntil(timeoutMs) {
            compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
        }
        return compose.onAllNodes(hasText(text, substring))[0]
    }

    companion object {
        fun setLoginPassed(passed: Boolean) {
            LoginGate::class.java.getDeclaredMethod("setPassed", Boolean::class.java)
                .apply { isAccessible = true }.invoke(LoginGate, passed)
        }

        fun setStatic(owner: Class<*>, name: String, value: Any?) {
            owner.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
    }
}
