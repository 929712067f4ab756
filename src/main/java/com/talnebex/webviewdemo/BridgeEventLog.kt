package com.talnebex.webviewdemo

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class BridgeEventLog {
    private val eventsByUser = mutableStateMapOf<String, List<BridgeEvent>>()
    private var currentUserKey by mutableStateOf("GUEST")

    /**
     * A user with nothing recorded yet reads as an empty list, not null.
     */
    val events: List<BridgeEvent> get() = eventsByUser[currentUserKey].orEmpty()

    /** Switch which user's history is shown; flipping users doesn't wipe anyone's history. */
    fun switchUser(userKey: String) { currentUserKey = userKey }

    fun record(event: BridgeEvent) {
        // Newest event goes first, and once the list holds 100 the oldest falls off the end; only
        // the current user's list changes.
        eventsByUser[currentUserKey] = (listOf(event) + events).take(100)
    }
    fun clear() { eventsByUser[currentUserKey] = emptyList() }

    companion object {
        /** Picks the known fields from a payload for a short preview, or counts the fields if none match. */
        fun preview(payload: Map<String, Any?>): String {
            if (payload.isEmpty()) return "{}"
            val keys = listOf("code", "size", "price", "formattedPrice", "retailPrice", "quantity", "instock", "color")
            // Keys that are absent or map to null are both left out.
            val parts = keys.mapNotNull { key -> payload[key]?.let { "$key: $it" } }
            return parts.takeIf { it.isNotEmpty() }?.joinToString(", ")
                ?: "(${payload.size} field${if (payload.size == 1) "" else "s"})"
        }
    }
}
