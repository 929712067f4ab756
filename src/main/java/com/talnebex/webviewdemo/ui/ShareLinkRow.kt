package com.talnebex.webviewdemo.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Link
import androidx.compose.runtime.Composable

/**
 * Tapping only calls onPasteLink; the caller opens and closes the link view.
 */
class ShareLinkRow(private val onPasteLink: () -> Unit) {
    @Composable
    operator fun invoke() {
        IconRow(
            Icons.Filled.Link,
            "Open a shared look link",
            onClick = onPasteLink)
    }
}
