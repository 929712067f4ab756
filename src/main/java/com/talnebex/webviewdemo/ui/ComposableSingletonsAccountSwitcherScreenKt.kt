package com.talnebex.webviewdemo.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas used by AccountSwitcherScreen.
 */
object `ComposableSingletons$AccountSwitcherScreenKt` {
    // Close icon shown on the "Done" action.
    @JvmField
    var `lambda-1`: @Composable () -> Unit = {
        Icon(Icons.Filled.Close, contentDescription = "Done")
    }

    /**
     * Reads the field on every call, so a reassigned `lambda-1` reaches every later caller.
     */
    internal fun `getLambda-1`(): @Composable () -> Unit = `lambda-1`
}
