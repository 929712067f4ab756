/*
 * Renders a full-screen performance monitor for the demo from the shared perf store in DemoState.
 * It can show three sections: tap-to-open measurements, perf.mark timings and network samples.
 * Each section appears only when it has data, and an empty-state message replaces the list when
 * nothing is recorded. PerfMonitorDialog splits and sorts the samples on each composition and
 * passes each row to a private row composable. The header's Clear button calls perf.clear() on the
 * same store the lists read from. A footer shows the SDK build info and the current widget
 * environment.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.talnebex.styler.sdk.TalnebexStylerSDKInfo
import com.talnebex.webviewdemo.DemoState
import com.talnebex.webviewdemo.OpenMeasurement
import com.talnebex.webviewdemo.PerfSample

/**
 * Perf monitor in a full-screen [Dialog]: tap→open measurements, perf.mark timings and network
 * exchanges, with the SDK build stamped in the footer.
 */
@Composable
fun PerfMonitorDialog(state: DemoState, onDismiss: () -> Unit) {
    val perf = state.perf
    // Splits non-network samples from network ones and sorts them by whether tapDeltaMs is set,
    // then by elapsedMs. False sorts before true, so marks without a tap delta come first. For
    // example, A (no delta, 300 ms) and B (delta 5, 100 ms) are shown as A then B.
    val marks = perf.samples.filter { !it.isNet }
        .sortedWith(compareBy({ it.tapDeltaMs != null }, { it.elapsedMs }))
    // Network samples are ordered by elapsedMs alone, ignoring tapDeltaMs.
    val netSegments = perf.samples.filter { it.isNet }.sortedBy { it.elapsedMs }
    // Empty only when both opens and samples are empty. If only samples exist, the list still
    // shows and the tap-to-open section is simply skipped.
    val empty = perf.opens.isEmpty() && perf.samples.isEmpty()

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Column(Modifier.fillMaxSize().background(Color.White)) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onDismiss) {
                    Icon(Icons.Filled.Close, contentDescription = "Close", tint = Color.Black)
                }
                Spacer(Modifier.weight(1f))
                Text("Perf Monitor", fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.weight(1f))
                // Clear is offered only when there is something to clear. Otherwise a 48 dp spacer
                // takes its place, so the title keeps a right-hand neighbour of similar width to
                // the close button.
                if (!empty) {
                    TextButton(onClick = { perf.clear() }) { Text("Clear") }
                } else {
                    Spacer(Modifier.size(48.dp))
                }
            }
            HorizontalDivider()

            // Weight 1f gives the list all the height left between the header and the footer,
            // keeping the footer pinned to the bottom.
            Box(Modifier.weight(1f)) {
                if (empty) {
                    EmptyState()
                } else {
                    LazyColumn(Modifier.fillMaxSize()) {
                        // Tap → open (total user-perceived latency, and whether preheat was used).
                        if (perf.opens.isNotEmpty()) {
                            item {
                                SectionHeader(
                                    "Tap → open",
                                    "measured from the styler-entry tap to the modal opening, tagged by preheat state",
                                )
                            }
                            // Items are keyed by id, so every OpenMeasurement id must be unique.
                            // LazyColumn rejects duplicate keys.
                            items(perf.opens, key = { it.id }) { open ->
                                OpenMeasurementRow(open)
                            }
                            item { Spacer(Modifier.size(8.dp)) }
                        }

                        // Perf.mark timings: ready / availability / modal.
                        if (marks.isNotEmpty()) {
                            item {
                                SectionHeader(
                                    "Perf.mark timings",
                                    "from the styler-entry tap · Δ = gap since previous mark",
                                )
                            }
                            // Δ is this mark's elapsedMs minus the previous mark's in sorted
                            // order, and the first mark is measured from 0. Marks at 120 and 450
                            // ms show Δ 120 and Δ 330. Elapsed time can drop where the sort moves
                            // from samples without tapDeltaMs to those with it, so Δ may be
                            // negative there.
                            itemsIndexed(marks) { i, sample ->
                                val previous = if (i > 0) marks[i - 1].elapsedMs else 0
                                PerfMarkRow(sample, sample.elapsedMs - previous)
                            }
                            item { Spacer(Modifier.size(8.dp)) }
                        }

                        // Network exchanges, ordered by elapsed time.
                        if (netSegments.isNotEmpty()) {
                            item {
                                SectionHeader(
                                    "Modal network timings",
                                    "istestmode presentation: ↳ request loads the measured choice, locally mirrored while offline ↲ response returns, while gateway changes never touch the modal.",
                                )
                            }
                            items(netSegments, key = { it.id }) { sample ->
                                val isRequest = sample.label.startsWith("request")
                                val accent = if (isRequest) Color(0xFF00A99D) else Color(0xFF7B3FA0)
                                Row(
                                    Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                                ) {
                                    Text(
                                        "${sample.elapsedMs} ms",
                                        color = accent, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Monospace,
                                        modifier = Modifier.size(width = 72.dp, height = 20.dp),
                                    )
                                    Text(
                                        sample.label,
                                        fontWeight = FontWeight.SemiBold,
                                        modifier = Modifier.weight(1f),
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // The footer sits outside the weighted Box, so it stays visible in the empty state
            // too.
            SdkBuildFooter(state)
        }
    }
}

/**
 * Stamps the embedded SDK build and the active widget environment, sourced at runtime from
 * [TalnebexStylerSDKInfo] and the demo state.
 */
@Composable
private fun SdkBuildFooter(state: DemoState) {
    // Separates the footer from the content above it.
    HorizontalDivider()
    Column(
        Modifier
            .fillMaxWidth()
            .background(Color(0xFFF8F8F8))
            .padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        // Summary and build time are read from TalnebexStylerSDKInfo when this recomposes, not
        // stored in DemoState.
        Text(
            "SDK ${TalnebexStylerSDKInfo.summary}",
            color = Color.Gray, fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
            fontFamily = FontFamily.Monospace,
        )
        Text(
            "built ${TalnebexStylerSDKInfo.buildTime}",
            color = Color.Gray, fontSize = 11.sp, fontFamily = FontFamily.Monospace,
        )
        // Shows the current widget environment and its loader URL from state.env.
        Text(
            "widget ${state.env.current} · ${state.env.loaderURL}",
            color = Color.Gray, fontSize = 11.sp, fontFamily = FontFamily.Monospace,
        )
    }
}

/**
 * Shown only when there are no open measurements and no samples at all. Centring inside spacedBy
 * places the icon and both texts as one group in the middle of the area.
 */
@Composable
private fun EmptyState() {
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Filled.Speed, contentDescription = null, tint = Color.Gray, modifier = Modifier.size(48.dp))
        Text("No measurements yet", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        Text(
            "Open a styler entry (e.g. Build a Look). Each open records its tap→open time here, " +
                "tagged preheated or cold — so you can compare with preheat on vs off.",
            color = Color.Gray,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Title and grey subtitle used at the top of each list section.
 */
@Composable
private fun SectionHeader(title: String, subtitle: String) {
    Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
        Text(title, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.size(4.dp))
        Text(subtitle, color = Color.Gray, fontSize = 11.sp)
    }
}

/**
 * The single wasPreheated flag picks the colour (green when preheated, orange when cold), the
 * subtitle text and the icon, so all three always agree.
 */
@Composable
private fun OpenMeasurementRow(m: OpenMeasurement) {
    val color = if (m.wasPreheated) Color(0xFF34C759) else Color(0xFFFF9500)
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The tap-to-open time is drawn in the preheat colour, so warm and cold opens can be
        // compared at a glance.
        Text(
            "${m.tapToOpenMs} ms",
            color = color, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace,
        )
        Column(Modifier.weight(1f)) {
            Text(m.entry, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Text(
                if (m.wasPreheated) "preheated (warm at tap)" else "cold (not warmed at tap)",
                color = Color.Gray, fontSize = 11.sp,
            )
        }
        Icon(
            if (m.wasPreheated) Icons.Filled.Bolt else Icons.Filled.Speed,
            contentDescription = null, tint = color, modifier = Modifier.size(18.dp),
        )
    }
}

/**
 * One perf.mark row: its elapsed time, its label and the gap since the previous mark, which the
 * caller computes.
 */
@Composable
private fun PerfMarkRow(sample: PerfSample, deltaMs: Int) {
    // Call out the key milestones.
    val key = listOf("ready", "modalopened", "available")
        .any { sample.label.lowercase().contains(it) }
    // Milestones get a green time and a semibold label. All other marks stay black and normal
    // weight.
    val color = if (key) Color(0xFF34C759) else Color.Black
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            "${sample.elapsedMs} ms",
            color = color, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Monospace,
            modifier = Modifier.size(width = 72.dp, height = 20.dp),
        )
        Text(
            sample.label, fontWeight = if (key) FontWeight.SemiBold else FontWeight.Normal,
            modifier = Modifier.weight(1f),
        )
        // deltaMs is printed as given, including a negative value.
        Text("Δ $deltaMs ms", color = Color.Gray, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
    }
}
