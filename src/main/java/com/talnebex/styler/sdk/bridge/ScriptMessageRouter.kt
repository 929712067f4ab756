package com.talnebex.styler.sdk.bridge

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import com.talnebex.styler.sdk.support.ZLog
import org.json.JSONObject

/**
 * JavaScript-to-Kotlin message bridge: the JS→Kotlin seam.
 * Five native channels (lifecycle, log, perf, addToCart, share) plus the
 * `talnebex` channel. Messages arrive on WebView's JavaBridge thread and are
 * re-dispatched to the main thread so UI callbacks are safe.
 */
internal class ScriptMessageRouter {

    var onClose: (() -> Unit)? = null
    var onLifecycle: ((type: String, body: JSONObject) -> Unit)? = null
    var onLog: ((isError: Boolean, message: String) -> Unit)? = null
    var onPerf: ((body: JSONObject) -> Unit)? = null
    var onAddToCart: ((body: JSONObject) -> Unit)? = null
    var onShare: ((body: JSONObject) -> Unit)? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun postMessage(channel: String, json: String) {
        // Malformed JSON is logged and dropped, so no handler runs.
        val body = try {
            JSONObject(json)
        } catch (e: Exception) {
            ZLog.error { "bridge[$channel]: body not valid JSON: ${e.message}" }
            return
        }
        // JS calls arrive on the JavaBridge thread, so handlers are always invoked on the main
        // thread.
        mainHandler.post { route(channel, body) }
    }

    private fun route(channel: String, body: JSONObject) {
        // Unknown channels are ignored. A lifecycle message without a type is dropped.
        when (channel) {
            "lifecycle" -> body.optString("type").takeIf { it.isNotEmpty() }
                ?.let { onLifecycle?.invoke(it, body) }
            "log" -> {
                val type = body.optString("type")
                val text = body.optString("message")
                // Only type "error" sets isError; any other non-empty type logs as non-error.
                if (type.isNotEmpty() && text.isNotEmpty()) onLog?.invoke(type == "error", text)
            }
            "perf" -> onPerf?.invoke(body)
            "addToCart" -> onAddToCart?.invoke(body)
            "share" -> onShare?.invoke(body)
            "talnebex" -> if (body.optString("type") == "close") onClose?.invoke()
        }
    }
}
