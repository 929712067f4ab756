package com.talnebex.styler.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.talnebex.styler.sdk.presentation.WebViewKeeper
import com.talnebex.styler.sdk.presentation.WebViewKeeperListener
import com.talnebex.styler.sdk.support.ZLog

/**
 * Public entry point for the Talnebex Styler Android SDK.
 *
 * A host app calls [prepare] to warm the widget, then calls [open] to present it.
 *
 * ### Kotlin
 * ```kotlin
 * TalnebexStyler.prepare(context, TalnebexStylerConfig(storeId = ..., storeKey = ..., productCode = ...))
 * TalnebexStyler.open()
 * ```
 */
class TalnebexStyler
/**
 * Create a styler and register its keeper listener.
 *
 * [listener] can be supplied here, or assigned to [TalnebexStyler.listener].
 */
constructor(
    context: Context,
    val config: TalnebexStylerConfig,
    var listener: TalnebexStylerListener? = null
) {

    /** Optional hook invoked when the keeper reports the widget ready. */
    var onReady: (() -> Unit)? = null

    /** Called when the keeper mounts the modal. */
    internal var onModalMounted: (() -> Unit)? = null
    /** Called when the keeper is about to start loading. */
    internal var onLoadStarted: (() -> Unit)? = null

    /** Forwarding delegate registered with the keeper for this instance's lifespan. */
    private val keeperListener = object : WebViewKeeperListener {
        // With no listener, the request is answered false at once, so the completion is always
        // called on this path.
        override fun keeperDidRequestAddToCart(item: TalnebexCartItem, completion: (Boolean) -> Unit) {
            val l = listener
            if (l == null) {
                completion(false)
                return
            }
            l.onAddToCart(item, completion)
        }

        override fun keeperDidRequestClose() {
            listener?.onClose()
        }

        override fun keeperDidRequestOpenProductLink(link: TalnebexProductLink) {
            listener?.onOpenProductLink(link)
        }

        override fun keeperDidFail(error: TalnebexStylerError) {
            listener?.onError(error)
        }

        override fun keeperDidBecomeReady() {
            // Becoming ready does not present the widget; open() must be called explicitly.
            ZLog.debug { "Widget ready; awaiting/steady for open" }
            onReady?.invoke()
        }

        override fun keeperDidMountModal() {
            onModalMounted?.invoke()
        }

        override fun keeperWillStartLoad() {
            onLoadStarted?.invoke()
        }
    }

    // The keeper is shared, so each new instance attaches and registers its own forwarding
    // listener there.
    init {
        WebViewKeeper.attach(context)
        WebViewKeeper.setListener(keeperListener)
    }

    /** Whether the keeper reports the widget ready. */
    val isReady: Boolean
        get() = WebViewKeeper.isReady

    /** Prepare the keeper with [config]. */
    fun prepare() {
        WebViewKeeper.prepare(config)
    }

    /** Present the widget. */
    fun open(
        productCode: String = config.productCode,
        entry: TalnebexStylerEntry = config.entry,
        pageURL: String? = null,
        lookId: String? = null
    ) {
        // Preparing again here lets open() work even when prepare() was never called on this
        // instance.
        WebViewKeeper.prepare(config)
        val (resolvedPageURL, resolvedLookId) = resolvedOverrides(pageURL, lookId)
        WebViewKeeper.open(productCode, entry, resolvedPageURL, resolvedLookId)
    }

    /** Falls back to the config's pageURL and lookId when no override is given. */
    internal fun resolvedOverrides(pageURL: String?, lookId: String?): Pair<String?, String?> {
        // A null override always falls back, so a config pageURL or lookId cannot be cleared for a
        // single open.
        val finalPage = pageURL ?: config.pageURL
        val finalLook = lookId ?: config.lookId
        return finalPage to finalLook
    }

    companion object {

        // Performance observability hook. The callback is always invoked on the main thread.
        @Volatile
        var onPerfEvent: ((TalnebexPerfEvent) -> Unit)? = null

        // Host listener used by the static prepare() path.
        var listener: TalnebexStylerListener? = null

        // Main-thread handler used by `emitPerf` for calls from other threads.
        private val mainHandler = Handler(Looper.getMainLooper())

        internal fun emitPerf(event: TalnebexPerfEvent) {
            // Read once, so the main-thread branch calls the hook that was set at entry even if it
            // is cleared meanwhile.
            val callback = onPerfEvent ?: return
            if (Looper.myLooper() == Looper.getMainLooper()) {
                callback(event)
            } else {
                // The hook is read again when the post runs, so clearing it before then drops the
                // event.
                mainHandler.post { onPerfEvent?.invoke(event) }
            }
        }

        /**
         * Static entry point that begins warming the widget without instantiating a
         * TalnebexStyler.
         */
        fun prepare(context: Context, config: TalnebexStylerConfig) {
            // Attaching comes first so that the keeper has a context before prepare().
            attach(context)
            // Forward keeper events to the static host listener, if one is set.
            val l = listener
            // If no static listener is set yet, the keeper's current listener is left in place
            // rather than replaced.
            if (l != null) {
                WebViewKeeper.setListener(object : WebViewKeeperListener {
                    override fun keeperDidBecomeReady() { /* no-op on static path */ }
                    // Each call reads the companion listener at event time, so reassigning it
                    // after prepare() changes where later events go; with none left, the widget
                    // hears false.
                    override fun keeperDidRequestAddToCart(item: TalnebexCartItem, completion: (Boolean) -> Unit) {
                        listener?.onAddToCart(item, completion) ?: completion(false)
                    }
                    override fun keeperDidRequestClose() {
                        listener?.onClose()
                    }
                    override fun keeperDidRequestOpenProductLink(link: TalnebexProductLink) {
                        listener?.onOpenProductLink(link)
                    }
                    override fun keeperDidFail(error: TalnebexStylerError) {
                        listener?.onError(error)
                    }
                })
            }
            WebViewKeeper.prepare(config)
        }

        /**
         * Static entry point that presents the widget without holding a TalnebexStyler
         * instance. No-ops if [prepare] was never called.
         */
        fun open(
            productCode: String? = null,
            entry: TalnebexStylerEntry? = null,
            pageURL: String? = null,
            lookId: String? = null
        ) {
            // Missing arguments fall back to the last prepared config, so prepare must come first.
            val lastConfig = WebViewKeeper.lastConfig
            // Without a prepared config there is no productCode or entry to fall back on, so
            // nothing is opened.
            if (lastConfig == null) {
                ZLog.error { "Cannot call open() before prepare()" }
                return
            }
            val finalProductCode = productCode ?: lastConfig.productCode
            val finalEntry = entry ?: lastConfig.entry
            // The keeper is prepared again with the same config before opening, as the instance
            // open() does.
            WebViewKeeper.prepare(lastConfig)
            WebViewKeeper.open(
                finalProductCode,
                finalEntry,
                pageURL ?: lastConfig.pageURL,
                lookId ?: lastConfig.lookId
            )
        }

        /** Attach the keeper to [context]. */
        fun attach(context: Context) {
            WebViewKeeper.attach(context)
        }

        /** Whether the keeper reports the widget ready. */
        val isReady: Boolean
            get() = WebViewKeeper.isReady
    }
}
