package com.talnebex.styler.sdk

/**
 * One analytics event emitted by [TalnebexTracker], together with its delivery
 * outcome. Delivered to a debug observer via [TalnebexTracker.onEvent].
 */
data class TalnebexTrackedEvent(
    /** The event name tracked through [TalnebexTracker.track]. */
    val eventName: String,
    /** Id of this event. */
    val eventId: String,
    /** Epoch millis at which the event occurred. */
    val occurredAtMs: Long,
    /** How delivery turned out. See [Outcome]. */
    val outcome: Outcome,
    /** The JSON request body, or `null`. */
    val bodyJSON: String?,
) {
    /** Delivery outcome of a [TalnebexTrackedEvent]. */
    sealed class Outcome {
        /** Accepted by the backend. [status] is the HTTP status code. */
        data class Sent(val status: Int) : Outcome()

        /** The event is queued; [pendingCount] is the number of pending events. */
        data class Queued(val pendingCount: Int) : Outcome()

        /** Delivery failed. [reason] is human-readable. */
        data class Failed(val reason: String) : Outcome()
    }
}
