package com.talnebex.styler.sdk.tracking

/**
 * Delivery seam for tracked events: POST [body] as JSON to [endpoint], then call
 * [completion] with the HTTP status code (or a failure).
 *
 * The body is a plain ordered map (not a pre-encoded string); the production
 * [HttpEventTransport] serializes it.
 *
 * Implementations must not block the caller.
 */
internal interface EventTransport {
    /**
     * The completion may run on any thread, or synchronously inside post() when serialization
     * fails.
     */
    fun post(body: Map<String, Any?>, endpoint: String, completion: (Result<Int>) -> Unit)
}
