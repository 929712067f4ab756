/*
 * Composables for the bodies of the Settings and Environment sections, which read the demo's data
 * and state and report taps through callbacks. DataContent shows where the store data came from
 * and launches a refresh in the caller's coroutine scope, while the refreshing flag, last time and
 * error stay with the caller. DiagnosticsContent shows a count per log and opens each log through
 * its callback. The environment pieces read state.env and change it directly on selection or
 * typing.
 */
package com.talnebex.webviewdemo.ui

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Analytics
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.talnebex.webviewdemo.DemoData
import com.talnebex.webviewdemo.DemoState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The contents of the Settings and Environment sections in SettingsScreen.kt.

/** Where the store data came from, its cache, and Refresh / Preview. The refresh state is the caller's. */
@Composable
internal fun DataContent(
    context: Context,
    refreshedAt: Long?,
    onRefreshed: (Long) -> Unit,
    scope: CoroutineScope,
    isRefreshing: Boolean,
    onRefreshingChange: (Boolean) -> Unit,
    refreshError: String?,
    onRefreshError: (String?) -> Unit,
    onPreview: () -> Unit,
) {
    // Each row falls back to a dash when the value is missing.
    SettingsRow("Source", DemoData.source.label)
    SettingsRow("Version", DemoData.version ?: "—", monospace = true)
    SettingsRow("Cache date", DemoData.cacheDate(context)?.let(::formatTimestamp) ?: "—", monospace = true)
    // Rebuilt on every recomposition from the current callbacks; it is invoked inside the launched
    // coroutine.
    val refresh = RefreshDataAction(onRefreshingChange, onRefreshError, context, onRefreshed)
    // While refreshing no click handler is passed, so taps cannot launch a second refresh until
    // the caller clears isRefreshing.
    SettingsRow(
        "Refresh",
        if (isRefreshing) "Refreshing…" else refreshedAt?.let { "Last: ${formatTimestamp(it)}" } ?: "",
        onClick = if (isRefreshing) null else ({ scope.launch { refresh() } }),
    )
    // Shown only while the caller holds an error.
    refreshError?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = Color.Red) }
    SettingsRow("Preview", "raw JSON", onClick = onPreview)
}

@Composable
internal fun DiagnosticsContent(
    state: DemoState,
    onTrackingLog: () -> Unit,
    onBridgeLog: () -> Unit,
    onPerf: () -> Unit,
) {
    // Each count is read from the state's list size, so it follows the log on recomposition.
    IconRow(Icons.Filled.Analytics, "Tracking Log", state.trackingLog.records.size, onTrackingLog)
    IconRow(Icons.Filled.BugReport, "Bridge Log", state.bridgeLog.events.size, onBridgeLog)
    // The perf count adds opens and samples together.
    IconRow(Icons.Filled.Speed, "Perf Monitor", state.perf.opens.size + state.perf.samples.size, onPerf)
}

/** The active store's environments; choosing one switches loader, data API and credentials together. */
@Composable
internal fun BackendContent(state: DemoState) {
    // The selected row is the one whose name equals env.current; tapping any row selects it.
    state.env.environmentNames.forEach { name ->
        SelectableRow(name, selected = name == state.env.current) { state.env.select(name) }
    }
}

@Composable
internal fun LocalServerContent(state: DemoState) {
    // Each keystroke goes straight to selectLocalHost, and the field shows state.env.localHost, so
    // it displays only what that stores.
    OutlinedTextField(
        value = state.env.localHost,
        onValueChange = { state.env.selectLocalHost(it) },
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        label = { Text("Host") },
        singleLine = true,
    )
}

@Composable
internal fun ResolvedContent(state: DemoState) {
    // Shows the values as resolved from the current environment, not the raw inputs.
    SettingsRow("Loader", state.env.loaderURL, monospace = true)
    SettingsRow("Data API", state.env.dataApiBaseURL, monospace = true)
    SettingsRow("Store id", state.env.storeId, monospace = true)
}

/** One entry of the environment badge's menu. */
@Composable
internal fun EnvironmentNameItem(name: String) {
    Text(name)
}
