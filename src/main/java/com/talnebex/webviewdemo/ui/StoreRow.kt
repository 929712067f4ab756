/*
 * Shows the current tenant's display name. A tap only sets state.storePicker.requested to true.
 */
package com.talnebex.webviewdemo.ui

import androidx.compose.runtime.Composable
import com.talnebex.webviewdemo.DemoState

class StoreRow(private val state: DemoState) {
    @Composable
    operator fun invoke() {
        SettingsRow(
            "Store",
            state.env.tenant().displayName,
            onClick = { state.storePicker.requested = true })
    }
}
