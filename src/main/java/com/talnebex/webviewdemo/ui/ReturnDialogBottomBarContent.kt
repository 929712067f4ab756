package com.talnebex.webviewdemo.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Bottom bar of the return dialog: a single [PrimaryPill] that closes the
 * dialog through [onDismiss].
 */
internal class ReturnDialogBottomBarContent(
    private val onDismiss: () -> Unit,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // The label is fixed and onDismiss is passed through unchanged, so this bar holds no
        // state.
        PrimaryPill(onClick = onDismiss) {
            Text("Done")
        }
    }
}
