package com.talnebex.webviewdemo

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.talnebex.styler.sdk.TalnebexStyler
import com.talnebex.styler.sdk.bridge.ScriptMessageRouter
import com.talnebex.styler.sdk.presentation.WebViewKeeper
import java.io.File
import java.lang.reflect.Modifier
import java.net.ConnectException
import java.net.InetAddress
import java.net.Socket
import java.util.concurrent.ExecutorService
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowWebView

/**
 * What the app tests share: the app's singletons put back as a fresh process has them (they live
 * on between tests in one Robolectric sandbox), MainActivity launched as a user opens it, and the
 * steps every job starts with: log in, pick a store, wait for its data from stubs/.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class AppTest {
    /**
     * Compose's own sender of snapshot apply notifications runs on AndroidUiDispatcher, which stalls for good
     * when Robolectric drops its pending message between tests: state written off the main thread (the test
     * rule resumes effects on the IO thread that finished) then never reaches the UI, and Compose never gets
     * idle (AppNotIdleException). This sender posts them on the current test's main looper. It starts before
     * the compose rule's first wait for idle and first sends what a thread wrote between tests, else that
     * write stays pending and every later test fails in that wait.
     */
    @get:Rule(order = 0)
    val applySender = TestRule { test, _ ->
        object : Statement() {
            override fun evaluate() {
                val main = Handler(Looper.getMainLooper())
                val sender = Snapshot.registerGlobalWriteObserver { main.post { Snapshot.sendApplyNotifications() } }
                Snapshot.sendApplyNotifications()
                try {
                    test.evaluate()
                } finally {
                    sender.dispose()
                }
            }
        }
    }

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    val context: Context get() = ApplicationProvider.getApplicationContext()
    lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun freshProcess() {
        setStatic(EnvironmentStore::class.java, "instance", null)
        setLoginPassed(false)
        DemoData.discardCache(context)
        StoreSwitch.complete()
        resetStyler()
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

    /** From the shop: the Account tab, then (with [settings]) its Settings dialog. */
    fun openAccount(settings: Boolean = false) {
        compose.onAllNodesWithText("Account")[0].performClick()
        waitFor("Switch account")
        if (settings) {
            compose.onNodeWithText("Settings").performClick()
            waitFor("INBOUND")
        }
    }

    fun waitFor(text: String, substring: Boolean = false, timeoutMs: Long = 15_000): SemanticsNodeInteraction {
        compose.waitUntil(timeoutMs) {
            compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
        }
        return compose.onAllNodes(hasText(text, substring))[0]
    }

    /** When this test began: the events stub's file also holds earlier tests' events. */
    val startedAt = System.currentTimeMillis()

    /** The bodies the events stub accepted for [event] since this test began, with [props] in their content. */
    fun accepted(event: String, vararg props: Pair<String, String>): List<JSONObject> =
        File(System.getProperty("stubs.events")).takeIf { it.exists() }?.readLines().orEmpty()
            .map { JSONObject(it).getJSONObject("body") }
            .filter { b ->
                val content = JSONObject(b.getString("content").ifEmpty { "{}" })
                b.getString("e_n") == event && b.getLong("e_t") >= startedAt &&
                    props.all { (k, v) -> content.optString(k) == v }
            }

    /** Runs [block] with every new HTTPS connection failing as with no network: "Network is unreachable". */
    fun <T> networkDown(block: () -> T): T {
        val normal = HttpsURLConnection.getDefaultSSLSocketFactory()
        HttpsURLConnection.setDefaultSSLSocketFactory(NoNetwork)
        try {
            return block()
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(normal)
        }
    }

    /** The Styler SDK's kept WebView, where the widget runs. */
    val widgetView: WebView get() = WebViewKeeper.hostedWebView()!!

    /** Plays the widget: [json] on [channel] through the registered JS interface, then the main thread handles it. */
    fun postFromWidget(channel: String, json: String) {
        (shadowOf(widgetView).getJavascriptInterface("TalnebexAndroidBridge")
            as ScriptMessageRouter).postMessage(channel, json)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Plays a tap on a link inside the widget's page; true when the SDK took it for the host. */
    fun tapWidgetLink(url: String, mainFrame: Boolean = true): Boolean {
        val request = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        return shadowOf(widgetView).webViewClient.shouldOverrideUrlLoading(widgetView, request)
    }

    /** Waits for the SDK to load a host page other than [previous] into its WebView, and returns it. */
    fun awaitWidgetPage(previous: Any? = null): ShadowWebView.LoadDataWithBaseURL {
        compose.waitUntil(15_000) {
            shadowOf(Looper.getMainLooper()).idle()
            WebViewKeeper.hostedWebView()
                ?.let { shadowOf(it).lastLoadDataWithBaseURL }.let { it != null && it !== previous }
        }
        return shadowOf(widgetView).lastLoadDataWithBaseURL
    }

    companion object {
        /**
         * The SDK's keeper as a fresh process has it: its WebView belongs to an earlier test's app, and a page
         * an earlier test prepared but never waited for is dropped, not loaded into this test's WebView.
         */
        fun resetStyler() {
            WebViewKeeper::class.java.declaredFields
                .filter { Modifier.isStatic(it.modifiers) && !Modifier.isFinal(it.modifiers) }
                .forEach {
                    it.isAccessible = true
                    it.set(null, when (it.type) { java.lang.Boolean.TYPE -> false; java.lang.Long.TYPE -> 0L; String::class.java -> ""; else -> null })
                }
            TalnebexStyler.listener = null
            (WebViewKeeper::class.java.getDeclaredField("io").apply { isAccessible = true }.get(null) as ExecutorService).submit {}.get()
            shadowOf(Looper.getMainLooper()).idle()
        }

        fun setLoginPassed(passed: Boolean) {
            LoginGate::class.java.getDeclaredMethod("setPassed", Boolean::class.java)
                .apply { isAccessible = true }.invoke(LoginGate, passed)
        }

        fun setStatic(owner: Class<*>, name: String, value: Any?) {
            owner.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
    }
}

/** Sockets that never connect, as with no network. */
private object NoNetwork : SSLSocketFactory() {
    private fun down(): Nothing = throw ConnectException("Network is unreachable")
    override fun getDefaultCipherSuites() = emptyArray<String>()
    override fun getSupportedCipherSuites() = emptyArray<String>()
    override fun createSocket(): Socket = down()
    override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean): Socket = down()
    override fun createSocket(host: String?, port: Int): Socket = down()
    override fun createSocket(host: String?, port: Int, local: InetAddress?, localPort: Int): Socket = down()
    override fun createSocket(host: InetAddress?, port: Int): Socket = down()
    override fun createSocket(host: InetAddress?, port: Int, local: InetAddress?, localPort: Int): Socket =
        down()
}
