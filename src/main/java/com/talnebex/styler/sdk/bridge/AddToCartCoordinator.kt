/*
 * Turns an addToCart bridge message into a cart item paired with a callback id, and later answers
 * the page by running a global JavaScript callback with that id and a success flag. parse and
 * resolve share no state, so the caller carries the callback id from parse's result into resolve.
 * The WebView is held weakly, and each reply script runs through a main-looper handler.
 */
package com.talnebex.styler.sdk.bridge

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.talnebex.styler.sdk.TalnebexCartItem
import com.talnebex.styler.sdk.support.ZLog
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONObject

internal class AddToCartCoordinator(webView: WebView) {
    private val webViewRef: WeakReference<WebView> = WeakReference(webView)
    private val mainHandler = Handler(Looper.getMainLooper())

    data class Parsed(val item: TalnebexCartItem, val callbackId: String)

    fun parse(body: JSONObject): Parsed? {
        val callbackId = body.optString("callbackId")
        // Without a callbackId no reply can reach the page, so the message is dropped with null.
        if (callbackId.isEmpty()) {
            ZLog.error { "addToCart missing callbackId." }
            return null
        }
        val payload = body.optJSONObject("payload") ?: JSONObject()
        val payloadMap = toMap(payload)

        // The first non-empty value wins, checked in this order: body productCode, then payload
        // code, then payload productCode.
        var sku = body.optString("productCode")
        if (sku.isEmpty()) sku = payload.optString("code")
        if (sku.isEmpty()) sku = payload.optString("productCode")

        val sizeId = body.optString("size").ifEmpty { "all" }
        // Any JSON number is truncated to Int, so 2.7 gives 2; a string or missing value gives
        // null.
        val quantity = intValue(body.opt("quantity"))
        val fromTalnebexValue = body.opt("fromTalnebex")
        // Only a real JSON boolean counts, so the string "true" yields null.
        val fromTalnebex = if (fromTalnebexValue is Boolean) fromTalnebexValue else null

        // An empty SKU is still forwarded and only logged.
        if (sku.isEmpty()) {
            ZLog.debug { "addToCart missing SKU; forwarding empty. payload keys=${payloadMap.keys}" }
        }

        val item = TalnebexCartItem(
            sku,
            sizeId,
            fromTalnebex,
            quantity,
            @Suppress("UNCHECKED_CAST") (payloadMap as Map<String, Any>) // keys of JSON nulls kept; a lookup gives null
        )
        return Parsed(item, callbackId)
    }

    private fun intValue(value: Any?): Int? = when (value) {
        is Int -> value
        is Number -> value.toInt()
        else -> null
    }

    fun resolve(callbackId: String, success: Boolean) {
        // Escaping keeps the id inside the single-quoted literal, so a'b is sent as a\'b.
        val escaped = escapeForJSStringLiteral(callbackId)
        val script = "window.__talnebexAddToCartCallback('$escaped', $success);"
        // The post sends the script to the main thread, so resolve can be called from any thread.
        mainHandler.post {
            val view = webViewRef.get()
            // If the WebView has been collected, the page callback never runs.
            if (view == null) {
                ZLog.error { "addToCart resolve failed for $callbackId: WebView gone" }
                return@post
            }
            view.evaluateJavascript(script) {
                ZLog.debug { "addToCart resolved (${if (success) "success" else "failure"}) for $callbackId" }
            }
        }
    }

    companion object {
        fun escapeForJSStringLiteral(value: String): String = buildString {
            value.forEach { c ->
                when (c) {
                    '\\' -> append("\\\\")
                    '\'' -> append("\\'")
                    '\n' -> append("\\n")
                    '\r' -> append("\\r")
                    '\u2028' -> append("\\u2028")
                    '\u2029' -> append("\\u2029")
                    else -> append(c)
                }
            }
        }

        private fun unwrap(value: Any?): Any? = when (value) {
            // Nested objects and arrays are converted recursively, and JSONObject.NULL becomes
            // Kotlin null.
            null, JSONObject.NULL -> null
            is JSONObject -> toMap(value)
            is JSONArray -> toList(value)
            else -> value
        }

        private fun toMap(obj: JSONObject): Map<String, Any?> =
            obj.keys().asSequence().associateWith { unwrap(obj.opt(it)) }

        private fun toList(array: JSONArray): List<Any?> =
            (0 until array.length()).map { unwrap(array.opt(it)) }
    }
}
