/*
 * Renders the share-link button label, showing progress text while busy holds true.
 */
package com.talnebex.webviewdemo.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.ShareLinkButtonContent(busy: MutableState<Boolean>) {
    // Reading busy.value here makes the label recompose whenever busy changes.
    Text(if (busy.value) "Resolving…" else "Open the look")
}
