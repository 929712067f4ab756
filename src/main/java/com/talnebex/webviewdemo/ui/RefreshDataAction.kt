/*
 * Refreshes the demo data and reports busy state, errors and completion time through callbacks. It
 * restarts the shop when the loaded JSON changed.
 */
package com.talnebex.webviewdemo.ui

import android.content.Context
import com.talnebex.webviewdemo.DemoData
import com.talnebex.webviewdemo.restartShop

class RefreshDataAction(
    private val onRefreshingChange: (Boolean) -> Unit,
    private val onRefreshError: (String?) -> Unit,
    private val context: Context,
    private val onRefreshed: (Long) -> Unit,
) {
    suspend operator fun invoke() {
        onRefreshingChange(true); onRefreshError(null)
        val before = DemoData.rawJSON
        runCatching {
            DemoData.refresh(
                context
            )
        }.onSuccess {
            onRefreshed(System.currentTimeMillis())
            // A restart needs earlier data, so a first load from a null rawJSON never restarts,
            // and neither does unchanged JSON.
            if (before != null && DemoData.rawJSON != before) restartShop(
                context, "the new data"
            )
        }.onFailure { onRefreshError(it.message ?: "Refresh failed.") }
        // Reached after both success and failure, so the refreshing flag always clears.
        onRefreshingChange(false)
    }
}
