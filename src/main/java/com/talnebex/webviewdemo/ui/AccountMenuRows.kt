/*
 * Renders the two account menu rows, Orders and Settings. Each row hands its tap to a callback the
 * caller supplies. Only the Orders row reads the shared DemoState.
 */
package com.talnebex.webviewdemo.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.runtime.Composable
import com.talnebex.webviewdemo.DemoState

class AccountMenuRows(
    private val state: DemoState,
    private val onOrders: () -> Unit,
    private val onSettings: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // The badge shows the order count as text only when it is positive, so 3 orders give "3".
        // With no orders, takeIf yields null and no trailing text is passed.
        AccountMenuRow(
            icon = Icons.Outlined.ReceiptLong,
            title = "Orders",
            subtitle = "History and returns",
            divider = true,
            trailing = state.orders.orders.size.takeIf { it > 0 }?.toString(),
            onClick = onOrders,
        )
        AccountMenuRow(
            Icons.Outlined.Settings,
            "Settings",
            "Environment, links and diagnostics",
            false,
            onClick = onSettings
        )
    }
}
