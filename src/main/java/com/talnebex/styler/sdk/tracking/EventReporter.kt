package com.talnebex.styler.sdk.tracking

import android.net.Uri
import android.util.Base64
import com.talnebex.styler.sdk.TalnebexStylerConfig
import com.talnebex.styler.sdk.TalnebexStylerSDKInfo
import com.talnebex.styler.sdk.TalnebexTrackedEvent
import com.talnebex.styler.sdk.TalnebexTracker
import com.talnebex.styler.sdk.loading.IdentityManager
import com.talnebex.styler.sdk.presentation.WebViewKeeper
import com.talnebex.styler.sdk.support.ZLog
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Ingests `TalnebexStyler.track(...)` calls and POSTs them to the Talnebex data-api.
 *
 *  - **Queue-and-flush.** The first `track()` can fire before a config has been
 *    applied, so events are queued and drained once the identity becomes known
 *    through [hostConfigDidChange].
 *  - **Non-blocking.** `track()` enqueues and returns immediately; all work
 *    (identity read, body build, dispatch) runs on one background worker.
 *  - **Observability.** Every enqueue and every POST outcome is emitted to
 *    [TalnebexTracker]. Payloads are serialized ONLY while an observer is attached,
 *    keeping the hot path free of any JSON work when the debug feed is off.
 *
 * Wire body keys:
 * `e_n` / `e_t` / `e_id` / `z_b_id` / `u_id` / `u_b_id` / `org_id` / `d_t` /
 * `ref_url` / `btn_text` / `content` + `version`. The `org_id` is the
 * base64 of the tenant's `storeId`.
 */
internal object EventReporter {

    /** Isolated identity snapshot resolved from the current [TalnebexStylerConfig]. */
    internal data class Identity(
        val orgId: String,
        val userId: String,
        val clientBrowserId: String,
        val trackingDataURL: String,
    )

    /**
     * Non-null once a config has been applied and the fixed fields resolved.
     * Read/written only on [work], so a single reference gives a consistent snapshot.
     */
    private var identity: Identity? = null

    /** When set, `"test"` is appended to the storeId before it is encoded into the org_id. */
    @Volatile
    internal var testReporting: Boolean = false

    /**
     * Single serial background queue — all pending/identity access is
     * confined here.
     */
    private val work: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "talnebex-tracking").apply { isDaemon = true }
    }

    /** Events enqueued before the identity is known; FIFO-drained on flush. */
    private val pending = PendingEventQueue()

    /**
     * Delivery seam. send() reads it on every post, so replacing it affects only events sent after
     * the swap.
     */
    internal var transport: EventTransport = HttpEventTransport()

    /** Tracking on/off. Turning it off drops any events still queued. */
    @Volatile
    internal var enabled: Boolean = true
        set(value) {
            // Only a true-to-false change schedules a purge. Setting true, or false again, does
            // nothing beyond the store.
            val changed = field != value
            field = value
            if (changed && !value) {
                // The purge runs on [work] because the pending queue is touched only there. Events
                // already queued behind it are still filtered by the checks in flush() and send().
                work.execute {
                    if (!pending.isEmpty()) {
                        ZLog.debug {
                            "tracking disabled; dropping ${pending.count} queued event(s)"
                        }
                        pending.removeAll()
                    }
                }
            }
        }

    // ── Public mechanism ───────────────────────────────────────────────────

    /** Enqueue an event for delivery. Returns immediately; never blocks the caller. */
    internal fun report(eventName: String, properties: Map<String, Any?>?, screen: String?) {
        // Checked again on [work] in flush() and send(), since the flag can flip between this call
        // and delivery.
        if (!enabled) return
        if (eventName.isEmpty()) {
            ZLog.error { "track: empty eventName, ignored" }
            return
        }

        // Capture the serializable fields on the caller's thread; delivery runs on [work].
        val propertiesJSON = encodeContent(properties)
        val refURL = refURL(screen)
        // The id and timestamp are fixed at track time, so a queued event keeps its original e_t
        // and e_id.
        val event = PendingEvent(
            eventName = eventName,
            refURL = refURL,
            content = propertiesJSON,
            eventId = UUID.randomUUID().toString(),
            occurredAtMs = System.currentTimeMillis(),
        )
        work.execute {
            val ident = identity
            if (ident == null) {
                // Returns how many of the oldest events were evicted to stay within capacity; 0
                // when none were.
                val evicted = pending.enqueue(event)
                if (evicted > 0) {
                    ZLog.error {
                        "pending queue full (${pending.capacity}); " +
                            "dropped $evicted oldest event(s)"
                    }
                }
                ZLog.debug {
                    "track '${event.eventName}' queued — no config yet (${pending.count}/${pending.capacity})"
                }
                TalnebexTracker.emit(
                    event.observed(
                        TalnebexTrackedEvent.Outcome.Queued(pending.count),
                        bodyJSON = null,
                    ),
                )
                return@execute
            }
            // Earlier queued events go out before this one, keeping FIFO order across the config
            // boundary.
            flush(ident)
            send(event, ident)
        }
    }

    /** Recompute identity from a fresh config and drain anything queued. */
    internal fun hostConfigDidChange(config: TalnebexStylerConfig) {
        // Built on the caller's thread. testReporting is read here, so toggling it takes effect
        // only with the next config. Example: storeId "abc" with testReporting gives org_id =
        // base64("abctest"). clientBrowserId is "" while no application context exists.
        val ident = Identity(
            orgId = base64(config.storeId + if (testReporting) "test" else ""),
            userId = config.userId ?: "",
            clientBrowserId = WebViewKeeper.applicationContext
                ?.let { IdentityManager.clientBrowserId(it) }.orEmpty(),
            trackingDataURL = TrackingEndpoint.commitDataURL(config.dataApiBaseURL),
        )
        work.execute {
            // Only the first transition to a known identity is logged; later configs replace it
            // silently.
            val wasNil = identity == null
            identity = ident
            if (wasNil) {
                ZLog.debug { "tracking identity ready (org_id=${ident.orgId})" }
            }
            flush(ident)
        }
    }

    // ── Test support (internal — @TestOnly-equivalent, not public API) ──────

    /** Block until every block enqueued before this call has run on the queue. */
    internal fun waitForQueuedWork() {
        // The worker is a single FIFO thread, so the latch opens only after every earlier block
        // has run. Calling this from the worker itself would block forever.
        val latch = CountDownLatch(1)
        work.execute { latch.countDown() }
        latch.await()
    }

    /**
     * Reset the identity, the pending queue and the toggles for a clean test,
     * then wait until the queued reset has run.
     */
    internal fun resetForTesting() {
        // Setting true never purges; only the false transition does. The explicit purge is queued
        // below.
        enabled = true
        testReporting = false
        work.execute {
            identity = null
            pending.removeAll()
        }
        waitForQueuedWork()
    }

    // ── Delivery (runs on `work`) ──────────────────────────────────────────

    private fun flush(id: Identity) {
        if (pending.isEmpty()) return
        // Re-check the toggle: a set to false may have landed after enqueue.
        if (!enabled) {
            // A disable that landed after queuing drops these events unsent.
            pending.removeAll()
            return
        }
        val queued = pending.drain()
        ZLog.debug { "flushing ${queued.size} queued event(s)" }
        queued.forEach { send(it, id) }
    }

    /** Build the expected body from the captured event + identity, then dispatch. */
    private fun send(event: PendingEvent, id: Identity) {
        // Rechecked per event, so a disable arriving mid-flush stops the remaining sends.
        if (!enabled) return
        val body = body(event, id)
        // Payload is only materialized when a TalnebexTracker consumer is listening.
        val bodyJSON = if (TalnebexTracker.hasObserver) prettyJSON(body) else null
        // The completion runs on the transport's thread, not on [work]. It touches neither pending
        // nor identity.
        transport.post(body, endpoint = id.trackingDataURL) { result ->
            result.onSuccess { status ->
                if (status in 200..299) {
                    ZLog.debug { "track '${event.eventName}' sent" }
                } else {
                    ZLog.error { "track '${event.eventName}' POST returned HTTP $status" }
                }
                TalnebexTracker.emit(
                    event.observed(TalnebexTrackedEvent.Outcome.Sent(status), bodyJSON),
                )
            }.onFailure { error ->
                val message = error.message ?: error.toString()
                ZLog.error { "track '${event.eventName}' POST failed: $message" }
                TalnebexTracker.emit(
                    event.observed(TalnebexTrackedEvent.Outcome.Failed(message), bodyJSON),
                )
            }
        }
    }

    /**
     * Assemble the wire body from the captured [event] + [id]. `version` is the
     * SDK version from [TalnebexStylerSDKInfo].
     */
    internal fun body(event: PendingEvent, id: Identity): Map<String, Any?> =
        linkedMapOf(
            "e_n" to event.eventName,
            "e_t" to event.occurredAtMs,
            "e_id" to event.eventId,
            "u_id" to id.userId,
            "u_b_id" to "",
            "z_b_id" to id.clientBrowserId,
            "org_id" to id.orgId,
            "d_t" to "android",
            "ref_url" to event.refURL,
            "btn_text" to "",
            "content" to event.content,
            "version" to TalnebexStylerSDKInfo.version,
        )

    /** Encode the `content` blob as a JSON object string; "" when empty or not JSON-serializable. */
    internal fun encodeContent(properties: Map<String, Any?>?): String {
        if (properties.isNullOrEmpty()) return ""
        val json = jsonValue(properties)
        // One unrepresentable value anywhere rejects the whole tree. For example,
        // {"a":1,"b":Any()} yields "".
        if (json !is JSONObject) {
            ZLog.error { "track: properties are not JSON-serializable; sending empty content" }
            return ""
        }
        return json.toString()
    }

    /**
     * Convert a Kotlin property-value tree to a `JSON*` tree, or null if any
     * value is not JSON-representable (functions, custom objects, …).
     */
    private fun jsonValue(value: Any?): Any? { return when (value) {
        // A null value becomes JSON null and its key is kept. A null return is reserved for "not
        // representable".
        null -> JSONObject.NULL
        is String, is Boolean, is Int, is Long, is Short, is Byte -> value
        is Double -> if (value.isInfinite() || value.isNaN()) null else value
        is Float -> if (value.isInfinite() || value.isNaN()) null else value.toDouble()
        is Number -> value
        is Map<*, *> -> {
            val obj = JSONObject()
            for ((k, v) in value) {
                // Non-String keys are not coerced; they fail the whole conversion.
                val key = k as? String ?: return null
                // `return null` exits jsonValue entirely, not just this loop.
                obj.put(key, jsonValue(v) ?: return null)
            }
            obj
        }
        is Iterable<*> -> {
            val arr = JSONArray()
            for (v in value) arr.put(jsonValue(v) ?: return null)
            arr
        }
        is Array<*> -> jsonValue(value.toList())
        else -> null
    } }

    /** 2-space pretty JSON with sorted keys — the viewer-friendly debug body. */
    internal fun prettyJSON(body: Map<String, Any?>): String? = runCatching {
        // Any failure yields a null debug body instead of aborting the send.
        val obj = JSONObject()
        body.keys.sorted().forEach { k -> obj.put(k, body[k]) }
        obj.toString(2)
    }.getOrNull()

    /**
     * `app://android/<screen>` — the screen name is URL-encoded into a path
     * segment so a multi-word screen (e.g. "Main Screen") yields a valid URI.
     */
    internal fun refURL(screen: String?): String {
        // A screen of only whitespace is treated as absent.
        val s = screen?.trim().orEmpty()
        if (s.isEmpty()) return REF_URL_BASE
        // Escapes spaces and '/', so "Main Screen" becomes "Main%20Screen" and "a/b" becomes
        // "a%2Fb", keeping the name one path segment.
        val encoded = Uri.encode(s)
        return "$REF_URL_BASE/$encoded"
    }

    /** UTF-8 → base64 (no line breaks). */
    private fun base64(value: String): String =
        Base64.encodeToString(value.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

    internal const val REF_URL_BASE: String = "app://android"
}
