package com.talnebex.webviewdemo.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Link
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Tapping only sets showShareLink; whoever holds that state opens and closes the link view.
 */
class ShareLinkRow(private val showShareLink: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        IconRow(
            Icons.Filled.Link,
            "Open a shared look link",
            onClick = { showShareLink.value = true })
    }
}
