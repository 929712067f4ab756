package com.talnebex.webviewdemo

import androidx.compose.runtime.mutableStateListOf
import com.talnebex.styler.sdk.TalnebexTrackedEvent
import com.talnebex.styler.sdk.TalnebexTracker

/**
 * Retains the most recent SDK event records for the demo's log screen.
 *
 * Newest records come first; at most 100 are kept.
 */
class TrackedEventLog {
    private val _records = mutableStateListOf<TrackedEventRecord>()
    val records: List<TrackedEventRecord> get() = _records

    /** Registers this log as the tracker's event callback. */
    fun startObserving() {
        TalnebexTracker.onEvent = { event ->
            _records.add(
                0,
                TrackedEventRecord(
                    observedAt = System.currentTimeMillis(),
                    eventName = event.eventName,
                    eventId = event.eventId,
                    occurredAtMs = event.occurredAtMs,
                    outcome = event.outcome,
                    bodyJSON = event.bodyJSON,
                ),
            )
            // Records are inserted at index 0, so the oldest sit at the end; removing from there
            // keeps only the 100 newest.
            while (_records.size > 100) _records.removeAt(_records.lastIndex)
        }
    }

    fun clear() = _records.clear()

    /**
     * Counts only records still retained, so queued events trimmed past the 100 cap are not
     * included.
     */
    val pendingCount: Int
        get() = _records.count { it.outcome is TalnebexTrackedEvent.Outcome.Queued }
}
