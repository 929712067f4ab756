/*
 * Snapshot of one SDK event as observed by the demo, plus display values derived from its outcome.
 */
package com.talnebex.webviewdemo

import com.talnebex.styler.sdk.TalnebexTrackedEvent
import java.util.UUID

data class TrackedEventRecord(
    val id: UUID = UUID.randomUUID(),
    val observedAt: Long,
    val eventName: String,
    val eventId: String,
    val occurredAtMs: Long,
    val outcome: TalnebexTrackedEvent.Outcome,
    val bodyJSON: String?,
) {
    /**
     * Non-Sent outcomes cast to null, which is not in 200..299, so only a Sent status such as 204
     * gives true; 404 gives false.
     */
    val isSuccess: Boolean
        get() = (outcome as? TalnebexTrackedEvent.Outcome.Sent)?.status in 200..299

    val statusLabel: String
        get() = when (val o = outcome) {
            is TalnebexTrackedEvent.Outcome.Queued -> "queued (${o.pendingCount} waiting)"
            is TalnebexTrackedEvent.Outcome.Sent -> "HTTP ${o.status}"
            is TalnebexTrackedEvent.Outcome.Failed -> "failed — ${o.reason}"
        }
}
