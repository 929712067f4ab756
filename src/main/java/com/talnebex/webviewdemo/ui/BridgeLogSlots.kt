/*
 * Supplies the bridge log's close icon, red Clear label and explanatory footer as reassignable
 * composable lambdas. Each lambda is typed for the scope its slot provides: no receiver, RowScope,
 * or LazyItemScope for a lazy list item. The internal getters return each field's current value on
 * every call, so replacing a lambda before the screen reads it changes what is drawn.
 */
package com.talnebex.webviewdemo.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object BridgeLogSlots {
    @JvmField
    var closeIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Close, contentDescription = "Done")
    }

    @JvmField
    var clearLabel: @Composable RowScope.() -> Unit = {
        Text("Clear", color = Color.Red)
    }

    // Explanatory footer shown below the bridge log entries.
    @JvmField
    var footerNote: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Each row records a single `addToCart` message that crossed JS → native through the TalnebexAndroidBridge interface. The host responded with the noted `completion(...)` call, which the SDK forwarded back into the widget's promise via `window.__talnebexAddToCartCallback`. Full payload also visible in Logcat (filter `TalnebexStyler`) and chrome://inspect.",
            modifier = Modifier.padding(16.dp),
            color = Color.Gray,
            style = MaterialTheme.typography.labelSmall,
        )
    }

    /**
     * This closeIcon is a separate field from AccountSwitcherSlots.closeIcon, so reassigning one
     * leaves the other's icon unchanged.
     */
    internal fun getCloseIcon(): @Composable () -> Unit = closeIcon

    internal fun getClearLabel(): @Composable RowScope.() -> Unit = clearLabel

    internal fun getFooterNote(): @Composable LazyItemScope.() -> Unit = footerNote
}
