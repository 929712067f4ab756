package com.talnebex.webviewdemo.ui

import androidx.compose.runtime.Composable

/**
 * Shows the selection mark of an order line.
 */
internal class SelectMarkContent(
    private val isSelected: Boolean,
) {
    @Composable
    operator fun invoke() {
        // isSelected is fixed per instance, so a selection change needs a new instance.
        SelectMark(isSelected)
    }
}
