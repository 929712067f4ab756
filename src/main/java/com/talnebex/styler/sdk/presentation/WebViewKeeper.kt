/*
 * Keeps one process-wide WebView that hosts the widget page, and runs its load, open and failure
 * cycle on the main thread. attach builds the view and connects the script router's callbacks to
 * this object. prepare fetches the store's widget config on a background executor, fills the
 * bundled host page template, and loads it back on the main thread. open then evaluates the page's
 * open script once the page has posted ready, retrying on a timer until it has. Two timeouts guard
 * the ready and modal-mounted messages, and fail clears loadedKey so the next prepare loads again;
 * every outcome reaches the host through the single listener.
 */
package com.talnebex.styler.sdk.presentation

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.talnebex.styler.sdk.TalnebexHostContext
import com.talnebex.styler.sdk.TalnebexPerfEvent
import com.talnebex.styler.sdk.TalnebexProductLink
import com.talnebex.styler.sdk.TalnebexStyler
import com.talnebex.styler.sdk.TalnebexStylerConfig
import com.talnebex.styler.sdk.TalnebexStylerEntry
import com.talnebex.styler.sdk.TalnebexStylerError
import com.talnebex.styler.sdk.bridge.AddToCartCoordinator
import com.talnebex.styler.sdk.bridge.ScriptMessageRouter
import com.talnebex.styler.sdk.loading.IdentityManager
import com.talnebex.styler.sdk.loading.WidgetConfigResult
import com.talnebex.styler.sdk.support.BridgeContract
import com.talnebex.styler.sdk.support.BridgeContract.MessageKey
import com.talnebex.styler.sdk.support.BridgeContract.MessageType
import com.talnebex.styler.sdk.support.SDKDefaults
import com.talnebex.styler.sdk.support.WidgetConfigKeys
import com.talnebex.styler.sdk.support.WidgetSelectors
import com.talnebex.styler.sdk.support.ZLog
import com.talnebex.styler.sdk.tracking.EventReporter
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Holds the one WebView the widget runs in for the whole process: loaded once per config, moved
 * between host views, never destroyed. All state is touched on the main thread.
 */
@SuppressLint("StaticFieldLeak") // holds only the application context and its WebView
internal object WebViewKeeper {

    /**
     * Set by the first attach and null until then, so prepare stops after recording the config,
     * and share does nothing, before attach.
     */
    var applicationContext: Context? = null
        private set
    /**
     * Recorded on every prepare, including one that returns early because attach has not run or
     * the key matched.
     */
    var lastConfig: TalnebexStylerConfig? = null
        private set
    /**
     * Becomes true only on the page's READY message; prepare resets it as soon as a new load is
     * started.
     */
    var isReady = false
        private set

    private var webView: WebView? = null
    /**
     * Holds a single listener; setListener replaces any earlier one.
     */
    private var listener: WebViewKeeperListener? = null
    /**
     * Built together with the WebView in attach; add-to-cart messages are dropped while it is
     * null.
     */
    private var cart: AddToCartCoordinator? = null
    /**
     * Set by MODAL_OPENED and cleared by MODAL_CLOSED and by each new load; mountTimeout fails
     * only if it is still false.
     */
    private var modalOpen = false
    /**
     * What the page loaded or loading was made for: store, user and URLs. The product, entry, page
     * URL and look reach the page at open time, so they don't reload it. Cleared on a failure so
     * prepare loads again.
     */
    private var loadedKey: List<Any?>? = null
    /**
     * Used only to name the URL in LoaderLoadFailed; updated when the load is posted, not when
     * prepare starts.
     */
    private var loaderURL = ""
    /**
     * Passed to TalnebexProductLink.from for each intercepted main-frame navigation; null until a
     * widget config supplies it.
     */
    private var shopMoreURL: String? = null
    /**
     * elapsedRealtime of the last open; while it is 0 (no open yet) the MODAL_OPENED perf mark
     * reports 0 ms.
     */
    private var openedAt = 0L
    /**
     * The pending evalOpen retry, kept so a new open can cancel it before it schedules its own.
     */
    private var openRetry: Runnable? = null

    /**
     * Posted results, timeouts and retries all run on the main looper, so the fields here are
     * written only from the main thread; the io block only reads lastConfig-derived locals.
     */
    private val main = Handler(Looper.getMainLooper())
    /**
     * One daemon worker: config fetches and template reads run in the order prepare was called,
     * and the thread never keeps the process alive.
     */
    private val io = Executors.newSingleThreadExecutor { Thread(it, "talnebex-widget-config").apply { isDaemon = true } }
    /**
     * Both timeouts re-check their flag when they fire, so a message that arrived just before
     * still prevents a failure.
     */
    private val initTimeout = Runnable { if (!isReady) fail(TalnebexStylerError.WidgetInitTimeout) }
    private val mountTimeout = Runnable { if (!modalOpen) fail(TalnebexStylerError.ModalMountTimeout) }

    @SuppressLint("SetJavaScriptEnabled")
    fun attach(context: Context) {
        // Later calls, even with another Context, keep the first WebView and application context.
        if (webView != null) return
        // A WebView that lives for the whole process is built on the application context, not an
        // Activity; the raw context is used only if that returns null.
        val app = context.applicationContext ?: context
        applicationContext = app
        val router = ScriptMessageRouter()
        val view = WebView(app).apply {
            settings.javaScriptEnabled = true
            // The router object is exposed to page script under the bridge name; its callbacks are
            // assigned below, once the view exists.
            addJavascriptInterface(router, BridgeContract.JS_INTERFACE_NAME)
            webViewClient = object : WebViewClient() {
                override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                    // Subresource errors are ignored; only a failed main document fails the
                    // keeper.
                    if (request.isForMainFrame) fail(TalnebexStylerError.WebViewNavigationFailed(error.description.toString()))
                }

                // A tapped link leaves the widget's page: the host decides where it goes.
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    // Subframe navigations load normally inside the WebView.
                    if (!request.isForMainFrame) return false
                    // Returning true cancels the navigation, so the widget page stays loaded while
                    // the listener handles the link.
                    listener?.keeperDidRequestOpenProductLink(TalnebexProductLink.from(request.url.toString(), shopMoreURL))
                    return true
                }
            }
        }
        webView = view
        // The coordinator is given the view; resolve later answers the page for a given callback
        // id.
        cart = AddToCartCoordinator(view)
        router.onLifecycle = ::onLifecycle
        router.onClose = { listener?.keeperDidRequestClose() }
        router.onLog = { isError, message ->
            if (isError) ZLog.error { "widget: $message" } else ZLog.debug { "widget: $message" }
        }
        // Missing fields fall back to optString's empty string and optInt's 0, so a malformed perf
        // message still emits an event.
        router.onPerf = { body ->
            TalnebexStyler.emitPerf(
                TalnebexPerfEvent(body.optString(MessageKey.LABEL), body.optInt(MessageKey.ELAPSED_MS), perfKind(body.optString(MessageKey.KIND)))
            )
        }
        router.onAddToCart = ::onAddToCart
        // A missing url gives an empty string, which share ignores.
        router.onShare = { body -> share(body.optString("url")) }
    }

    fun setListener(listener: WebViewKeeperListener) {
        this.listener = listener
    }

    fun isModalOpen(): Boolean = modalOpen

    fun hostedWebView(): WebView? = webView

    /** Moves the kept WebView into [host], out of any other parent. */
    fun mountInto(host: ViewGroup) {
        // Does nothing before attach.
        val view = webView ?: return
        // Already in this host: skip, so the view is not removed and added again.
        if (view.parent === host) return
        (view.parent as? ViewGroup)?.removeView(view)
        host.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /** Takes the WebView out of [host] if it is there; it stays alive for the next host. */
    fun unmountFrom(host: ViewGroup) {
        // Removes the view only from this host, so a newer host that has already taken it keeps
        // it.
        webView?.takeIf { it.parent === host }?.let { host.removeView(it) }
    }

    /** Loads the host page for [config], unless a page for the same store, user and URLs is already loaded or loading. */
    fun prepare(config: TalnebexStylerConfig) {
        lastConfig = config
        // Reported before either early return, so tracking sees every config.
        EventReporter.hostConfigDidChange(config)
        val context = applicationContext ?: return
        // Only these six fields decide a reload; a call that changes only productCode returns at
        // the next line with the loaded page kept.
        val key = listOf(config.storeId, config.storeKey, config.userId, config.loaderURL, config.dataApiBaseURL, config.baseURL)
        // Lists compare element by element; an identical config loads again only after fail has
        // nulled loadedKey.
        if (key == loadedKey) return
        // Set before the background work, so a repeat prepare with the same key during loading
        // returns early.
        loadedKey = key
        // The page in the WebView is on its way out: open() waits for the new one's ready.
        isReady = false
        // Network and asset reads stay off the main thread; the result comes back through
        // main.post.
        io.execute {
            val widget = fetchWidgetConfig(config)
            // The config's own URLs are overrides; the store's widget config fills in the rest.
            val loader = config.loaderURL ?: widget.loaderURL.orEmpty()
            // Every occurrence of each token is replaced; product code and loader go in through
            // JSONObject.quote, so quotes inside them cannot end the script string.
            val html = try {
                context.assets.open(SDKDefaults.HOST_PAGE_ASSET).bufferedReader().use { it.readText() }
                    .replace(SDKDefaults.Token.PRODUCT_CODE, JSONObject.quote(config.productCode))
                    .replace(SDKDefaults.Token.LOADER_URL, JSONObject.quote(loader))
                    .replace(SDKDefaults.Token.HOST_CONTEXT_JSON, TalnebexHostContext.capture(context).pagePayloadJSON)
                    .replace(SDKDefaults.Token.IDENTITY_COOKIES_JS, identityCookiesJS(context, config, widget.userIdCookieName))
                    .replace(SDKDefaults.Token.CTA_CLASSES, WidgetSelectors.ctaClasses)
                    .replace(SDKDefaults.Token.ADD_TO_CART_TIMEOUT_MS, SDKDefaults.ADD_TO_CART_TIMEOUT_MS.toString())
            } catch (e: Exception) {
                ZLog.error { "host page unreadable: ${e.message}" }
                // Any exception in this block, including from building the token values, makes
                // html null and fails with HostPageUnavailable below.
                null
            }
            main.post {
                // A newer prepare took over meanwhile.
                if (loadedKey != key) return@post
                // fail also clears loadedKey, so the same config can be prepared again.
                if (html == null) return@post fail(TalnebexStylerError.HostPageUnavailable)
                loaderURL = loader
                shopMoreURL = widget.shopMoreURL
                // Reset again because an earlier page could have sent READY while the fetch ran.
                isReady = false
                modalOpen = false
                // config.baseURL wins over the store's publicSiteURL; the page's relative URLs and
                // document.cookie resolve against this base.
                webView?.loadDataWithBaseURL(config.baseURL ?: widget.publicSiteURL, html, "text/html", "UTF-8", null)
                listener?.keeperWillStartLoad()
                // Removing first leaves one init timeout pending across overlapping loads.
                main.removeCallbacks(initTimeout)
                main.postDelayed(initTimeout, SDKDefaults.WIDGET_INIT_TIMEOUT_MS)
            }
        }
    }

    /** Asks the page to open the widget, waiting for `ready` if it has not come yet. */
    fun open(productCode: String, entry: TalnebexStylerEntry, pageURL: String?, lookId: String?) {
        ZLog.open { "open $productCode ($entry)" }
        // Start time for the MODAL_OPENED perf mark.
        openedAt = SystemClock.elapsedRealtime()
        val args = JSONObject().put("productCode", productCode).put("entry", entry.name)
            .put("pageURL", pageURL ?: JSONObject.NULL).put("lookId", lookId ?: JSONObject.NULL)
        // Cancels any still-pending retry from an earlier open, so only the latest arguments are
        // sent.
        openRetry?.let { main.removeCallbacks(it) }
        // args.toString() is a JSON object literal, used directly as the script's argument.
        evalOpen("window.__talnebexOpen($args);", 1)
    }

    private fun evalOpen(script: String, attempt: Int) {
        if (isReady) {
            webView?.evaluateJavascript(script, null)
            // The mount timeout starts only when the script is actually sent, and each send
            // restarts it.
            main.removeCallbacks(mountTimeout)
            main.postDelayed(mountTimeout, SDKDefaults.MODAL_MOUNT_TIMEOUT_MS)
        } else if (attempt < SDKDefaults.OPEN_EVAL_MAX_ATTEMPTS) {
            openRetry = Runnable { evalOpen(script, attempt + 1) }
                .also { main.postDelayed(it, SDKDefaults.OPEN_EVAL_RETRY_DELAY_MS) }
        } else {
            // Only logged; the listener is not told.
            ZLog.error { "widget not ready after $attempt open attempts" }
        }
    }

    /**
     * Called by the router for lifecycle messages; types not listed here are ignored.
     */
    private fun onLifecycle(type: String, body: JSONObject) {
        when (type) {
            MessageType.READY -> {
                isReady = true
                main.removeCallbacks(initTimeout)
                listener?.keeperDidBecomeReady()
            }
            MessageType.MODAL_OPENED -> {
                modalOpen = true
                main.removeCallbacks(mountTimeout)
                listener?.keeperDidMountModal()
                // Time from the last open to the mount, converted from Long to Int for the event.
                val elapsed = if (openedAt > 0) SystemClock.elapsedRealtime() - openedAt else 0
                TalnebexStyler.emitPerf(TalnebexPerfEvent(MessageType.MODAL_OPENED, elapsed.toInt(), TalnebexPerfEvent.Kind.Mark))
            }
            // Only updates the flag; a CLOSE message is what asks the host to close.
            MessageType.MODAL_CLOSED -> modalOpen = false
            MessageType.CLOSE -> listener?.keeperDidRequestClose()
            MessageType.ERROR ->
                if (body.optString(MessageKey.STAGE) == BridgeContract.ErrorStage.LOADER) {
                    fail(TalnebexStylerError.LoaderLoadFailed(loaderURL))
                } else {
                    ZLog.error { "widget error: ${body.optString(MessageKey.MESSAGE)}" }
                }
        }
    }

    private fun onAddToCart(body: JSONObject) {
        val coordinator = cart ?: return
        // A message that parse rejects gets no reply.
        val parsed = coordinator.parse(body) ?: return
        // With no listener the callback is still resolved, as unsuccessful.
        val l = listener ?: return coordinator.resolve(parsed.callbackId, false)
        // The host may complete later; the reply goes to the same callback id.
        l.keeperDidRequestAddToCart(parsed.item) { success -> coordinator.resolve(parsed.callbackId, success) }
    }

    private fun share(url: String) {
        val context = applicationContext ?: return
        // An empty url, including a missing field, shares nothing.
        if (url.isEmpty()) return
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    private fun fail(error: TalnebexStylerError) {
        ZLog.error { "keeper failed: ${error::class.simpleName}" }
        // Clearing the key lets the same config be prepared again and makes any in-flight load's
        // posted result drop itself.
        loadedKey = null
        main.removeCallbacks(initTimeout)
        main.removeCallbacks(mountTimeout)
        listener?.keeperDidFail(error)
    }

    /**
     * Unknown kinds are passed through unchanged inside Other.
     */
    private fun perfKind(raw: String): TalnebexPerfEvent.Kind = when (raw) {
        "mark" -> TalnebexPerfEvent.Kind.Mark
        "net" -> TalnebexPerfEvent.Kind.Net
        else -> TalnebexPerfEvent.Kind.Other(raw)
    }

    /** `document.cookie` statements for the browser id and, when known, the store's user id. */
    private fun identityCookiesJS(context: Context, config: TalnebexStylerConfig, userIdCookieName: String?): String =
        listOfNotNull(
            WidgetConfigKeys.CLIENT_BROWSER_ID_COOKIE to IdentityManager.clientBrowserId(context),
            config.userId?.let { (userIdCookieName ?: WidgetConfigKeys.DEV_USER_ID_COOKIE_NAME) to it }
        ).joinToString("\n") { (name, value) ->
            val cookie = "$name=${Uri.encode(value)}; max-age=${SDKDefaults.COOKIE_MAX_AGE_SECONDS}; path=/"
            "document.cookie = ${JSONObject.quote(cookie)};"
        }

    /** The store's widget config from its data API; a failed call gives all-null values (the config's own are used). */
    private fun fetchWidgetConfig(config: TalnebexStylerConfig): WidgetConfigResult {
        val json = try {
            // Without a data API base, json stays null and every field below is null.
            config.dataApiBaseURL?.let { base ->
                val url = "${base.trimEnd('/')}/widgetConfig?storeId=${Uri.encode(config.storeId)}&storeKey=${Uri.encode(config.storeKey)}"
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    connection.connectTimeout = SDKDefaults.WIDGET_CONFIG_TIMEOUT_MS
                    connection.readTimeout = SDKDefaults.WIDGET_CONFIG_TIMEOUT_MS
                    // Any status other than 200 gives null json, just like a missing API; the body
                    // is read in full before the finally disconnects.
                    if (connection.responseCode == HttpURLConnection.HTTP_OK) JSONObject(connection.inputStream.bufferedReader().use { it.readText() }) else null
                } finally {
                    connection.disconnect()
                }
            }
        } catch (e: Exception) {
            ZLog.error { "widget config failed: ${e.message}" }
            null
        }
        // A missing key, a JSON null and an empty string all become null, so the fallbacks in
        // prepare take over.
        fun field(key: String) = json?.takeUnless { it.isNull(key) }?.optString(key)?.ifEmpty { null }
        return WidgetConfigResult(field("publicSiteURL"), field("loaderURL"), field(WidgetConfigKeys.USER_ID_COOKIE_KEY), field("shopMoreURL"))
    }
}
