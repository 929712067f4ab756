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
        val s = "Select the pieces you're sending back from order ${order.orderId}."
        val sp = 15.sp
        val sp1 = 22.sp
        val textSecondary = tokens.textSecondary
        // sp is the font size and sp1 the line height: 22sp over 15sp gives about 1.47 line
        // spacing.
        Text(
            text = s,
            modifier = Modifier.padding(top = 20.dp, bottom = 4.dp),
            color = textSecondary,
            fontSize = sp,
            lineHeight = sp1,
        )
    }
}
