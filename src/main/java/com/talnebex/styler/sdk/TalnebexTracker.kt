package com.talnebex.styler.sdk

import android.os.Handler
import android.os.Looper
import com.talnebex.styler.sdk.tracking.EventReporter

/**
 * Mobile SDK event tracker. Call [track] to report an analytics event.
 *
 * Usage:
 * ```
 * TalnebexTracker.track("back_to_store", screen = "home")
 * ```
 */
object TalnebexTracker {

    /**
     * Track an event. [eventName] is a free string. [properties] is a
     * free-form map sent with the event. [screen] is the host's current
     * screen/page.
     */
    fun track(eventName: String, properties: Map<String, Any?>? = null, screen: String? = null) {
        EventReporter.report(eventName, properties, screen)
    }

    /** Enables or disables event reporting. */
    var isEnabled: Boolean
        get() = EventReporter.enabled
        set(value) { EventReporter.enabled = value }

    /** Debug observer receiving every tracked event with its delivery outcome. `null` clears. */
    @Volatile
    var onEvent: ((TalnebexTrackedEvent) -> Unit)? = null

    /** Test-reporting mode toggle. */
    var isTestReporting: Boolean
        get() = EventReporter.testReporting
        set(value) { EventReporter.testReporting = value }

    // Observers are always invoked on the main thread.
    internal fun emit(event: TalnebexTrackedEvent) {
        // Reads the observer once for a main-thread call; off the main thread it is read again
        // when the posted task runs, so clearing onEvent before then drops that event.
        onEvent?.let { observer ->
            if (Looper.myLooper() == Looper.getMainLooper()) observer(event)
            else mainHandler.post { onEvent?.invoke(event) }
        }
    }

    internal val hasObserver: Boolean get() = onEvent != null

    /**
     * Bound to the main looper when the object is created, so emit can post from any thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
}
