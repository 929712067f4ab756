/*
 * Text button that sets the shared confirmClear flag to true; the bag itself is emptied only by
 * the sheet's Clear button.
 */
package com.talnebex.webviewdemo.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun ClearBagButton(confirmClear: MutableState<Boolean>) {
    TextButton(
        onClick = { confirmClear.value = true },
        content = { Text("Clear") }
    )
}
