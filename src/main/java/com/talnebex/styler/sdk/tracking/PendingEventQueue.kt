package com.talnebex.styler.sdk.tracking

import com.talnebex.styler.sdk.support.SDKDefaults

/// Holds pending events in FIFO order, with a soft cap that drops the oldest
/// entries when full.
internal class PendingEventQueue(val capacity: Int = SDKDefaults.TRACKING_QUEUE_CAPACITY) {

    private val events = ArrayDeque<PendingEvent>()

    val count: Int get() = events.size

    fun isEmpty(): Boolean = events.isEmpty()

    /// Returns the number of dropped (oldest) events when the queue exceeds
    /// `capacity`.
    fun enqueue(event: PendingEvent): Int {
        events.addLast(event)
        var dropped = 0
        // A loop rather than one removal: with capacity 50, the 51st event drops the oldest and
        // returns 1.
        while (events.size > capacity) {
            events.removeFirst()
            dropped++
        }
        return dropped
    }

    fun drain(): List<PendingEvent> {
        // Copy first, because the returned list must survive the clear that follows.
        val snapshot = events.toList()
        events.clear()
        return snapshot
    }

    fun removeAll() {
        events.clear()
    }
}
