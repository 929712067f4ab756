package com.talnebex.webviewdemo.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.talnebex.webviewdemo.DemoData
import com.talnebex.webviewdemo.restartShop

class RefreshDataAction(
    private val isRefreshing: MutableState<Boolean>,
    private val refreshError: MutableState<String?>,
    private val context: Context,
    private val refreshedAt: MutableState<Long?>,
) {
    suspend operator fun invoke() {
        isRefreshing.value = true; refreshError.value = null
        // A snapshot is taken before refreshing. The shop restarts only if data existed before and
        // the JSON changed.
        val before = DemoData.rawJSON
        runCatching {
            DemoData.refresh(
                context
            )
        }.onSuccess {
            refreshedAt.value = System.currentTimeMillis()
            if (before != null && DemoData.rawJSON != before) restartShop(
                context, "the new data"
            )
        }.onFailure { refreshError.value = it.message ?: "Refresh failed." }
        // This runs after both success and failure, because runCatching absorbs the exception.
        isRefreshing.value = false
    }
}
