package com.talnebex.webviewdemo.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnebex.webviewdemo.Order

/**
 * Hint text above the selectable order lines, naming the order the
 * returned pieces come from.
 */
internal class OrderSelectionHint(
    private val order: Order,
    private val tokens: SheetTokens,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // orderId is inserted in its string form, e.g. order 1042 reads "...from order 1042.".
        // A 22sp line height over the 15sp font size gives about 1.47 line spacing.
        Text(
            text = "Select the pieces you're sending back from order ${order.orderId}.",
            modifier = Modifier.padding(top = 20.dp, bottom = 4.dp),
            color = tokens.textSecondary,
            fontSize = 15.sp,
            lineHeight = 22.sp,
        )
    }
}
