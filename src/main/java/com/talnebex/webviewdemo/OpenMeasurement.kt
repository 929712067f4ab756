package com.talnebex.webviewdemo

import java.util.UUID

/**
 * A single measured open: the time from tap to open, and whether it was preheated.
 */
data class OpenMeasurement(
    val id: UUID = UUID.randomUUID(),
    /** Short entry name. */
    val entry: String,
    /** Whether the open was preheated at tap time. */
    val wasPreheated: Boolean,
    val tapToOpenMs: Long,
)
