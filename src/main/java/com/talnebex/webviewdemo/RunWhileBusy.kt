package com.talnebex.webviewdemo

import androidx.compose.runtime.MutableState

/**
 * Runs a [retry] action with the [busy] flag raised while it is in flight, so the UI can show
 * that a re-fetch is running.
 */
suspend fun runWhileBusy(retry: suspend () -> Unit, busy: MutableState<Boolean>) {
    // Cleared only after retry returns, so busy stays raised for the whole suspended call.
    busy.value = true
    retry()
    busy.value = false
}
