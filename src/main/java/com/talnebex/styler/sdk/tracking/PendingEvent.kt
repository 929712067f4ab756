package com.talnebex.styler.sdk.tracking

import com.talnebex.styler.sdk.TalnebexTrackedEvent

/**
 * A `TalnebexStyler.track(...)` call held until the tracking identity (org/user/
 * client browser ids) is known. The serializable fields are captured
 * synchronously at `track()` time; the caller's `properties` map is NOT retained
 * (it is already encoded to [content]). The wire body is assembled at send
 * time from this event + the identity. Held only in the in-memory pending queue.
 */
internal data class PendingEvent(
    val eventName: String,
    /** The host properties encoded as a JSON object string. */
    val content: String,
    /** `app://android/<screen URL-encoded path>`. */
    val refURL: String,
    /** Event time (epoch ms). Raw number on the wire (not a string). */
    val occurredAtMs: Long,
    /** Per-event UUID, generated at enqueue time. */
    val eventId: String,
) {
    /** Observability snapshot of this event for the [TalnebexTracker] stream. */
    fun observed(outcome: TalnebexTrackedEvent.Outcome, bodyJSON: String?): TalnebexTrackedEvent =
        TalnebexTrackedEvent(
            eventName = eventName,
            eventId = eventId,
            occurredAtMs = occurredAtMs,
            outcome = outcome,
            bodyJSON = bodyJSON,
        )
}
