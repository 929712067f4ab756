package com.talnebex.webviewdemo.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talnebex.webviewdemo.DemoState

class AccountMenuRows(
    private val state: DemoState,
    private val showOrders: MutableState<Boolean>,
    private val showDeveloper: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Badge is null rather than "0" when the order list is empty; three orders give "3".
        AccountMenuRow(
            icon = Icons.Outlined.ReceiptLong,
            title = "Orders",
            subtitle = "History and returns",
            arrow = true,
            badge = state.orders.orders.size.takeIf { it > 0 }?.toString(),
            onClick = { showOrders.value = true },
        )
        // This row sets showDeveloper, not a separate settings flag, so the same screen opens as
        // from any other developer entry.
        AccountMenuRow(
            Icons.Outlined.Settings,
            "Settings",
            "Environment, links and diagnostics",
            false,
            onClick = { showDeveloper.value = true }
        )
    }
}
