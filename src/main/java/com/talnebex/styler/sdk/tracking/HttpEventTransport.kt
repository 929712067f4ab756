package com.talnebex.styler.sdk.tracking

import com.talnebex.styler.sdk.support.SDKDefaults
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Posts tracked events to the data-api via `HttpURLConnection`. Network work
 * runs on a small dedicated pool — never the main thread, never the tracking
 * serial queue.
 *
 * The body Map is serialized to JSON here. A serialization failure completes
 * with a synthetic failure instead of sending an empty body.
 */
internal class HttpEventTransport : EventTransport {

    /**
     * Threads are created on demand and reused when idle. Daemon threads don't keep the JVM alive.
     */
    private val io: ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "talnebex-tracking-io").apply { isDaemon = true }
    }

    override fun post(
        body: Map<String, Any?>,
        endpoint: String,
        completion: (Result<Int>) -> Unit,
    ) {
        // Serialized on the calling thread before any network work. On failure the completion runs
        // synchronously and nothing is posted.
        val json = runCatching { JSONObject().apply { body.forEach { (k, v) -> put(k, v) } }.toString() }
            .getOrElse { error ->
                completion(Result.failure(
                    IllegalStateException("commitData body could not be serialized", error))
                )
                return
            }
        io.execute {
            var connection: HttpURLConnection? = null
            try {
                // Malformed URLs and connection errors are caught below and reported as failures.
                connection = (URL(endpoint).openConnection() as HttpURLConnection).apply {
                    // The connect attempt is capped at 10 s and each read wait at 10 s.
                    connectTimeout = CONNECT_TIMEOUT_MS
                    readTimeout = READ_TIMEOUT_MS
                    useCaches = false
                    doOutput = true
                    requestMethod = "POST"
                    setRequestProperty("Content-Type", "application/json")
                }
                // `use` closes the stream, which completes the request body before the status is
                // read.
                connection.outputStream.use { stream ->
                    stream.write(json.toByteArray(Charsets.UTF_8))
                }
                // For 4xx/5xx, responseCode returns the status without throwing, so those complete
                // as success with that code.
                completion(Result.success(connection.responseCode))
            } catch (error: Throwable) {
                completion(Result.failure(error))
            } finally {
                // Runs on every path, whether or not a status was received.
                connection?.disconnect()
            }
        }
    }

    private companion object {
        const val CONNECT_TIMEOUT_MS = SDKDefaults.TRACKING_REQUEST_TIMEOUT_MS
        const val READ_TIMEOUT_MS = SDKDefaults.TRACKING_REQUEST_TIMEOUT_MS
    }
}
