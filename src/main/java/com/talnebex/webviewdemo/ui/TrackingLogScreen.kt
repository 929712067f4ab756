/*
 * Shows the demo's recorded tracking events in a full-screen dialog. The dialog reads
 * state.trackingLog.records for the header count, the list and the visibility of the Clear button,
 * and calls clear() on that same log. With no records it shows EmptyTrackingState. Otherwise a
 * LazyColumn holds a count header, one TrackedEventRow per record keyed by id, and a trailing
 * spacer. Each row picks its colour and icon from the record's outcome and isSuccess, formats
 * observedAt with the shared file-level formatter, and keeps its own expand/collapse flag for the
 * commitData body.
 */
package com.talnebex.webviewdemo.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.talnebex.styler.sdk.TalnebexTrackedEvent
import com.talnebex.webviewdemo.DemoState
import com.talnebex.webviewdemo.TrackedEventRecord

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Shows every tracked event the demo app has recorded, with its outcome and,
 * when available, the commitData body.
 */
@Composable
fun TrackingLogDialog(state: DemoState, onDismiss: () -> Unit) {
    // usePlatformDefaultWidth = false drops the platform's default dialog width, so the
    // fillMaxSize Column below can cover the whole window instead of a centred card.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
            ) {
                IconButton(onClick = onDismiss) { Icon(Icons.Filled.Close, contentDescription = "Close") }
                // Together with the spacer after the title, this splits the leftover width
                // equally, so the title sits centred in the space between the close button and the
                // optional Clear button.
                Spacer(Modifier.weight(1f))
                Text("Tracking Log", fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.weight(1f))
                // Clear appears only when there is something to remove. After the log empties, the
                // button disappears along with the list.
                if (state.trackingLog.records.isNotEmpty()) {
                    TextButton(onClick = { state.trackingLog.clear() }) {
                        Text("Clear")
                    }
                }
            }
            HorizontalDivider()
            if (state.trackingLog.records.isEmpty()) {
                EmptyTrackingState()
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    item {
                        Text(
                            text = "${state.trackingLog.records.size} observation(s) · newest first",
                            style = MaterialTheme.typography.labelSmall,
                            color = Color.Gray,
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                        )
                    }
                    // Stable keys tie each row's remembered expanded flag to its record rather
                    // than to its position. Ids must be unique, because LazyColumn throws on
                    // duplicate keys.
                    items(state.trackingLog.records, key = { it.id }) { record ->
                        TrackedEventRow(record)
                        HorizontalDivider(color = Color.Black.copy(alpha = 0.06f))
                    }
                    // Gives the list 40dp of empty space after its last row.
                    item { Spacer(Modifier.padding(bottom = 40.dp)) }
                }
            }
        }
    }
}

@Composable
private fun EmptyTrackingState() {
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is decorative, since the text below says the same thing, so it has no content
        // description.
        Icon(Icons.Filled.Schedule, contentDescription = null, modifier = Modifier.size(48.dp), tint = Color.Gray)
        Spacer(Modifier.size(12.dp))
        Text("No reported events yet", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.size(8.dp))
        Text(
            "Add to bag, favorite a product, check out, place an order, or submit a return. " +
                "Each TalnebexTracker.track call shows up here with the commitData body the SDK put on " +
                "the wire.",
            style = MaterialTheme.typography.bodyMedium,
            color = Color.Gray,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
private fun TrackedEventRow(record: TrackedEventRecord) {
    // Each row starts collapsed. The flag uses plain remember, so it resets when the row leaves
    // composition, for example when it is scrolled far off screen.
    var expanded by remember { mutableStateOf(false) }

    // This is a when expression with no else branch, so it must cover every Outcome subtype; a new
    // subtype will not compile until it is mapped here. Sent is split further by record.isSuccess:
    // a successful Sent shows a green check and an unsuccessful one a red warning, while Queued
    // shows an orange clock and Failed a red error.
    val (color, icon) = when (record.outcome) {
        is TalnebexTrackedEvent.Outcome.Queued -> Pair(
            Color(0xFFF57C00),
            Icons.Filled.Schedule,
        )
        is TalnebexTrackedEvent.Outcome.Sent -> if (record.isSuccess) {
            Pair(Color(0xFF2E7D32), Icons.Filled.CheckCircle)
        } else {
            Pair(Color.Red, Icons.Filled.Warning)
        }
        is TalnebexTrackedEvent.Outcome.Failed -> Pair(
            Color.Red,
            Icons.Filled.Error,
        )
    }

    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = record.eventName,
                fontWeight = FontWeight.SemiBold,
                fontFamily = FontFamily.Monospace,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.weight(1f))
            // Date(Long) reads observedAt as epoch milliseconds. Only the 24-hour time of day is
            // shown, in the device's default time zone, so events from different days are not told
            // apart here.
            Text(timeFormatter.format(Date(record.observedAt)), style = MaterialTheme.typography.labelSmall, color = Color.Gray)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon repeats what the status label beside it already says, so it has no content
            // description.
            Icon(icon, contentDescription = null, modifier = Modifier.size(14.dp), tint = color)
            Spacer(Modifier.size(6.dp))
            Text(record.statusLabel, style = MaterialTheme.typography.labelSmall, color = color, fontWeight = FontWeight.SemiBold)
        }

        // Copying bodyJSON into a local val lets Kotlin smart-cast it to non-null inside the if.
        val body = record.bodyJSON
        if (body != null) {
            // Tapping this toggle flips expanded, which shows or hides the monospace body box
            // below it.
            Text(
                text = if (expanded) "▾ hide commitData body" else "▸ show commitData body",
                style = MaterialTheme.typography.labelSmall,
                color = Color(0xFF1565C0),
                modifier = Modifier.clickable { expanded = !expanded },
            )
            if (expanded) {
                Text(
                    text = body,
                    fontFamily = FontFamily.Monospace,
                    fontSize = 10.sp,
                    modifier = Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color.Black.copy(alpha = 0.04f))
                        .padding(8.dp),
                )
            }
        } else {
            // A record with a null bodyJSON gets this fixed explanation instead of a toggle.
            Text(
                "no body yet — identity (org_id / u_id) is unknown until config arrives",
                style = MaterialTheme.typography.labelSmall,
                color = Color.Gray,
            )
        }
    }
}

/**
 * One SimpleDateFormat is shared by every row. That class is not thread-safe, so it must stay on
 * one thread; here it is private to this file and used only during TrackedEventRow composition.
 * Locale.US keeps the digits ASCII whatever the device locale.
 */
private val timeFormatter = SimpleDateFormat("HH:mm:ss", Locale.US)
