package com.talnebex.webviewdemo.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.talnebex.webviewdemo.Money
import com.talnebex.webviewdemo.OrderLine

/**
 * Bottom bar of the return dialog while lines are being picked: a
 * [PrimaryPill] that is enabled once [chosen] is not empty, shows the
 * number of chosen items and their total, and sets [confirming] when tapped.
 */
internal class ChosenItemsBottomBar(
    private val chosen: List<OrderLine>,
    private val confirming: MutableState<Boolean>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        val enabled = chosen.isNotEmpty()
        // Keyed on the state object, so the lambda is reused. Tapping only sets the flag to true,
        // and repeated taps leave it true.
        val onConfirm = remember(confirming) { { confirming.value = true } }
        PrimaryPill(enabled = enabled, onClick = onConfirm) {
            val size = chosen.size
            // The size == 0 text shows only while the pill is disabled; 1 gives "Return 1 item", 3
            // gives "Return 3 items".
            val title = if (size == 0) "Select items to return" else {
                "Return " + size + " " + (if (size == 1) "item" else "items")
            }
            Text(
                text = title,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
            if (size > 0) {
                Spacer(Modifier.weight(1f))
                // Shown only with at least one line: lines with totals 5 and 7 give a subtotal of
                // 12 before formatting.
                val subtotal = chosen.sumOf { it.lineTotal }
                Text(
                    text = Money.format(subtotal),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
