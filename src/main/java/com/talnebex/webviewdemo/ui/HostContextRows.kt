/*
 * Renders read-only rows that describe the host device from a TalnebexHostContext, then a
 * link-styled button. The button's tap is passed to onShowPayload.
 */
package com.talnebex.webviewdemo.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import com.talnebex.styler.sdk.TalnebexHostContext

class HostContextRows(
    private val hostContext: TalnebexHostContext,
    private val onShowPayload: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // The platform and idiom share one row, joined by a middle dot, just as the device model
        // and OS are joined in the next row.
        SettingsRow("Platform", "${hostContext.platform} · ${hostContext.idiom}", true)
        SettingsRow(
            "Device", "${hostContext.deviceModel} · ${hostContext.osName} ${hostContext.osVersion}", true
        )
        // The button only calls onShowPayload; the caller decides what opens.
        TextButton(onClick = onShowPayload) {
            Text(
                "How your backend maps to this",
                style = Theme.scaledFont(14f).copy(
                    fontWeight = FontWeight.SemiBold, textDecoration = TextDecoration.Underline
                )
            )
        }
    }
}
