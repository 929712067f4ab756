/*
 * Shows the bridge log as a full-screen dialog that reads everything from `state.bridgeLog`.
 * `BridgeLogDialog` checks `events` on each composition and shows either `EmptyLogState` or a lazy
 * list of `BridgeEventRow` entries in the list's stored order. It holds no state of its own, and
 * its only write is `bridgeLog.clear()`. The close button and the dialog's own dismiss request
 * both call the caller's `onDismiss`, so the caller decides when the dialog leaves composition.
 */
package com.talnebex.webviewdemo.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.talnebex.webviewdemo.BridgeEvent
import com.talnebex.webviewdemo.DemoState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One shared formatter, created once when the file loads, prints epoch times as 24-hour
 * hours:minutes:seconds in the default time zone; Locale.US keeps the digits Western whatever the
 * device locale.
 */
private val timeFormatter = SimpleDateFormat("HH:mm:ss", Locale.US)

/**
 * Bridge log viewer — full-screen presentation of [DemoState.bridgeLog].
 *
 * Shows every bridge event the WebView fires at us (plus any direct button
 * calls), newest first.
 */
@Composable
fun BridgeLogDialog(state: DemoState, onDismiss: () -> Unit) {
    // Turning off the platform default width lets the content fill the whole screen instead of a
    // narrow centred card; back presses and outside taps reach `onDismiss` through
    // `onDismissRequest`.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        Column(
            Modifier
                .fillMaxSize()
                .background(Color.White),
        ) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onDismiss) {
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = "Close",
                    )
                }
                // The two equal-weight spacers split the leftover width, so the title sits midway
                // between the close button and the row's right end, or the Clear button when it is
                // shown.
                Spacer(Modifier.weight(1f))
                Text(
                    text = "Bridge Log",
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.weight(1f))
                // Clear appears only while there is something to clear; once the list is empty the
                // header shows just the close button and title.
                if (state.bridgeLog.events.isNotEmpty()) {
                    TextButton(
                        onClick = { state.bridgeLog.clear() },
                    ) { Text("Clear") }
                }
            }
            HorizontalDivider()

            if (state.bridgeLog.events.isEmpty()) {
                EmptyLogState()
            } else {
                LazyColumn(Modifier.fillMaxSize()) {
                    item {
                        // Pluralises on the count, e.g. 1 gives "1 event · newest first" and 3
                        // gives "3 events · newest first"; 0 never reaches here because the empty
                        // branch handles it.
                        Text(
                            text = "${state.bridgeLog.events.size} event" +
                                (if (state.bridgeLog.events.size == 1) "" else "s") +
                                " · newest first",
                            color = Color(0xFF888888),
                            style = MaterialTheme.typography.labelMedium,
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                        )
                    }
                    // Keying by `id` keeps each row's composition tied to its event when new
                    // events are inserted, so ids must be unique within the list, since LazyColumn
                    // rejects duplicate keys.
                    items(
                        items = state.bridgeLog.events,
                        key = { it.id },
                    ) { event ->
                        BridgeEventRow(event)
                        // A light divider follows every row, including the last one.
                        HorizontalDivider(color = Color(0xFFF2F2F7))
                    }
                    item {
                        // Trailing space so the last row does not sit flush against the bottom
                        // edge when scrolled to the end.
                        Spacer(Modifier.height(24.dp))
                    }
                }
            }
        }
    }
}

@Composable
private fun EmptyLogState() {
    // The column fills the dialog, and the centred spacing places the icon and both texts as one
    // block in the middle of the remaining space.
    Column(
        Modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            Icons.Filled.BugReport,
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = Color(0xFF888888),
        )
        Text("No bridge events yet", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        Text(
            "Open the styler and add an item to the bag. Each WebView → native callback will show up here in real time.",
            color = Color(0xFF888888),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Composable
private fun BridgeEventRow(event: BridgeEvent) {
    // Because `when` is used as a value, it must cover every `Source`, so adding a source without
    // a colour here fails to compile.
    val sourceColor = when (event.source) {
        BridgeEvent.Source.STYLER_WEBVIEW -> Color(0xFF9C27B0)
        BridgeEvent.Source.DIRECT_BUTTON -> Color(0xFF888888)
    }

    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The label pill uses the source colour at 15% alpha behind full-strength text in the
            // same colour.
            Box(
                Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(sourceColor.copy(alpha = 0.15f))
                    .padding(horizontal = 8.dp, vertical = 3.dp),
            ) {
                Text(
                    text = event.source.label,
                    color = sourceColor,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            Spacer(Modifier.weight(1f))
            // `event.timestamp` is treated as epoch milliseconds, e.g. a value from
            // `System.currentTimeMillis()` prints like 14:03:27.
            Text(
                text = timeFormatter.format(Date(event.timestamp)),
                color = Color(0xFF888888),
                fontFamily = FontFamily.Monospace,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(event.productCode, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
            // The size is hidden when empty or equal to "all" in any case; for example "m" shows
            // as "· size M", while "ALL" shows nothing.
            if (event.size.isNotEmpty() && !event.size.equals("all", ignoreCase = true)) {
                Text(
                    "· size ${event.size.uppercase()}",
                    color = Color(0xFF888888),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            Spacer(Modifier.weight(1f))
            // Price is printed as the given string, unformatted, and only when non-null; the
            // spacer before it pushes it to the right edge.
            event.price?.let { p ->
                Text(p, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
            }
        }
        // The preview is shown only when it is non-null and non-empty, and it is cut to two lines
        // with an ellipsis.
        event.payloadPreview?.takeIf { it.isNotEmpty() }?.let { payload ->
            Text(
                text = payload,
                color = Color(0xFF888888),
                fontFamily = FontFamily.Monospace,
                style = MaterialTheme.typography.labelSmall,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }
        // Keys are joined with a comma and a space, e.g. ["sku", "qty"] gives "payload keys: sku,
        // qty"; an empty list hides the line.
        if (event.payloadKeys.isNotEmpty()) {
            Text(
                text = "payload keys: ${event.payloadKeys.joinToString(", ")}",
                color = Color(0xFF888888),
                fontFamily = FontFamily.Monospace,
                style = MaterialTheme.typography.labelSmall,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only `SUCCESS` gets the green check; every other resolution gets the red error icon,
            // and both icon and tint test the same condition.
            Icon(
                if (event.resolution == BridgeEvent.Resolution.SUCCESS) Icons.Filled.CheckCircle else Icons.Filled.Error,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = if (event.resolution == BridgeEvent.Resolution.SUCCESS) Color(0xFF34C759) else Color.Red,
            )
            Text(
                text = "host responded: ${event.resolution.label}",
                color = Color(0xFF888888),
                fontFamily = FontFamily.Monospace,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
