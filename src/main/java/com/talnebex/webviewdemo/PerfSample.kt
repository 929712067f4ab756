package com.talnebex.webviewdemo

import java.util.UUID

/** One captured perf event (or a tap marker). */
data class PerfSample(
    val id: UUID = UUID.randomUUID(),
    val label: String,
    val elapsedMs: Int,
    val isNet: Boolean,
    /** Milliseconds since the user's tap, for tap-referenced samples. */
    val tapDeltaMs: Int? = null,
)
