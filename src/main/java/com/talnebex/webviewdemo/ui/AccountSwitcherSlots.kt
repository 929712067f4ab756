package com.talnebex.webviewdemo.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas used by AccountSwitcherScreen.
 */
object AccountSwitcherSlots {
    // Close icon shown on the "Done" action.
    @JvmField
    var closeIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Close, contentDescription = "Done")
    }

    /**
     * Reads the field on every call, so a reassigned [closeIcon] reaches every later caller.
     */
    internal fun getCloseIcon(): @Composable () -> Unit = closeIcon
}
