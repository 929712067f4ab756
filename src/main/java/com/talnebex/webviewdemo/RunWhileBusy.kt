package com.talnebex.webviewdemo

import androidx.compose.runtime.MutableState

/**
 * Runs a [retry] action with the [busy] flag raised while it is in flight, so the UI can show
 * that a re-fetch is running.
 */
suspend fun runWhileBusy(retry: suspend () -> Unit, busy: MutableState<Boolean>) {
    // Cleared once retry returns or throws, so busy stays raised for the whole suspended call.
    busy.value = true
    try {
        retry()
    } finally {
        busy.value = false
    }
}
