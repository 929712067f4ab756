package com.talnebex.webviewdemo

import android.os.SystemClock
import androidx.compose.runtime.mutableStateListOf
import com.talnebex.styler.sdk.TalnebexPerfEvent
import com.talnebex.styler.sdk.TalnebexStyler

/**
 * Subscribes to the SDK's performance events and records them into
 * [samples] and [opens]. Also stamps the tap time so it can emit
 * tap-referenced metrics: elapsed time since the user tapped to open.
 */
class PerfMonitor {
    val samples = mutableStateListOf<PerfSample>()
    val opens = mutableStateListOf<OpenMeasurement>()

    private var tapTime = 0L
    private var pendingEntry: String? = null
    private var pendingWasPreheated = false

    /** Start collecting perf events from the SDK. */
    fun startObserving() {
        TalnebexStyler.onPerfEvent = { ingest(it) }
    }

    private fun ingest(ev: TalnebexPerfEvent) {
        val isNet = ev.kind is TalnebexPerfEvent.Kind.Net
        val low = ev.label.lowercase()

        // While an open is pending, "open: " events are recorded relative to the tap.
        if (ev.label.startsWith("open: ") && tapTime > 0 && pendingEntry != null) {
            // elapsedRealtime is monotonic, so wall-clock changes don't affect this. A tap at 1000
            // and an event at 1350 give 350.
            val tapDelta = (SystemClock.elapsedRealtime() - tapTime).toInt()
            samples.add(PerfSample(label = ev.label, elapsedMs = tapDelta, isNet = false, tapDeltaMs = tapDelta))
            return
        }

        // Only the first modal-opened event after a tap yields an OpenMeasurement. Clearing
        // pendingEntry turns later ones into plain samples.
        if (low.contains("modalopened") && pendingEntry != null) {
            val tapDelta = (SystemClock.elapsedRealtime() - tapTime).toInt()
            // Index 0 keeps the newest measurement first.
            opens.add(0, OpenMeasurement(entry = pendingEntry!!, wasPreheated = pendingWasPreheated, tapToOpenMs = tapDelta.toLong()))
            pendingEntry = null
            samples.add(PerfSample(label = ev.label, elapsedMs = tapDelta, isNet = false, tapDeltaMs = tapDelta))
        } else {
            // Outside a pending open, the SDK's own elapsedMs is kept and tapDeltaMs stays null.
            samples.add(PerfSample(label = ev.label, elapsedMs = ev.elapsedMs, isNet = isNet))
        }
    }

    /** Call when the user taps to open — anchors the tap-referenced measurements. */
    fun markOpenTapped(entry: String, preheated: Boolean) {
        pendingEntry = entry
        pendingWasPreheated = preheated
        // A second tap before modal-opened replaces the pending entry and its anchor.
        tapTime = SystemClock.elapsedRealtime()
        samples.add(PerfSample(label = "tap", elapsedMs = 0, isNet = false, tapDeltaMs = 0))
    }

    /**
     * tapTime and the pending open are left as they are, so an open in flight still completes.
     */
    fun clear() {
        samples.clear()
        opens.clear()
    }
}
