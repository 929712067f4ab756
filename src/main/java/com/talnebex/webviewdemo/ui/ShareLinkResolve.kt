package com.talnebex.webviewdemo.ui

import androidx.compose.runtime.MutableState
import com.talnebex.webviewdemo.DemoState
import com.talnebex.webviewdemo.ShareLinkRouter
import com.talnebex.webviewdemo.SharedLookLink

/**
 * Resolves the pasted link and opens its look on the current state. Sets [error]/[busy]; dismisses on success.
 */
internal suspend fun resolveShareLink(
    state: DemoState,
    onDismiss: () -> Unit,
    busy: MutableState<Boolean>,
    raw: MutableState<String>,
    error: MutableState<String?>,
) {
    // Raised before the suspending resolve so the button reads "Resolving…" meanwhile; lowered
    // before the look is opened.
    busy.value = true
    val resolved: SharedLookLink? = ShareLinkRouter.resolve(raw.value)
    busy.value = false
    when {
        resolved == null -> error.value = "No lookId in that link."
        // A false result keeps the dialog open with an error.
        state.openSharedLook(resolved) -> onDismiss()
        else -> error.value = "No product to open the look on yet."
    }
}
