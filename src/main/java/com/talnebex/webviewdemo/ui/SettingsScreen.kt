/*
 * Builds the account tab and its settings overlays. AccountScreen keeps one boolean state per
 * dialog, and taps on the header, stats, menu and settings rows set those flags. Dialogs are
 * composed after the main column, so each flag decides whether its full-screen dialog is shown
 * above the page. The shared row and section composables, and the full-screen dialog wrapper, give
 * every dialog the same grouped layout. Data-refresh and update state live in AccountScreen and
 * are passed down, so the dialogs only render state and report changes back through callbacks.
 */
package com.talnebex.webviewdemo.ui

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.talnebex.styler.sdk.TalnebexHostContext
import com.talnebex.webviewdemo.BuildConfig
import com.talnebex.webviewdemo.DemoData
import com.talnebex.webviewdemo.DemoState
import com.talnebex.webviewdemo.TestUser
import com.talnebex.webviewdemo.UpdateState
import com.talnebex.webviewdemo.Updater
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * The demo's account screen: header, account summary, menu and app footer, plus the settings and
 * diagnostic dialogs it opens.
 */
@Composable
fun AccountScreen(state: DemoState, onStartShopping: () -> Unit) {
    // Each flag below gates exactly one dialog composed at the end of this function. Setting a
    // flag to true opens that dialog, and its onDismiss puts the flag back to false.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var showEnvironment by remember { mutableStateOf(false) }
    var showShareLink by remember { mutableStateOf(false) }
    var showDataPreview by remember { mutableStateOf(false) }
    var showHostContext by remember { mutableStateOf(false) }
    var showSettings by remember { mutableStateOf(false) }
    var showAccountSwitcher by remember { mutableStateOf(false) }
    var showOrders by remember { mutableStateOf(false) }
    var showTrackingLog by remember { mutableStateOf(false) }
    var showBridgeLog by remember { mutableStateOf(false) }
    var showPerf by remember { mutableStateOf(false) }
    // The refresh status, error and last-refresh time are remembered here rather than inside
    // DataContent. The Settings dialog's content leaves composition when the dialog closes, so
    // state kept there would reset on every reopen; kept here, it survives that.
    var isRefreshing by remember { mutableStateOf(false) }
    var refreshError by remember { mutableStateOf<String?>(null) }
    var refreshedAt by remember { mutableStateOf<Long?>(null) }
    // Captured once: the native host facts the widget cannot see from inside a WebView.
    val hostContext = remember { TalnebexHostContext.capture(context) }

    // This value is captured once per recomposition and handed to the footer, which uses it to
    // choose between its check and install controls.
    val updateState = Updater.state
    // Opening the screen re-checks for an update only when the previous check failed.
    LaunchedEffect(Unit) {
        if (Updater.state == UpdateState.Failed) {
            Updater.check(context)
        }
    }

    // Runs the update check in this screen's composition scope. A check still running when the
    // screen leaves composition is cancelled along with that scope.
    fun checkForUpdate() {
        scope.launch { Updater.check(context) }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp),
    ) {
        // The header row: title, environment badge, and store logo.
        Row(
            modifier = Modifier
                .padding(top = 24.dp, bottom = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "Account",
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 36.sp,
                letterSpacing = (-0.5).sp,
            )
            Spacer(Modifier.width(10.dp))
            EnvironmentBadge(state)
            // The weighted spacer takes up all leftover width, which pushes the store logo to the
            // row's right edge whatever the title and badge widths are.
            Spacer(Modifier.weight(1f))
            StoreLogoButton(state)
        }

        // signedIn compares against the GUEST entry, so any other test user counts as signed in.
        // Only the Orders stat gets a tap handler; the bag and favorites stats are display-only.
        val user = state.userStore.current
        // The favorites figure counts entries in state.products that isFavorite accepts. A
        // favorite whose product is missing from that list is therefore not counted.
        AccountHero(
            name = user.label,
            signedIn = user != TestUser.GUEST,
            stats = listOf(
                AccountStat(state.orders.orders.size, "Orders") { showOrders = true },
                AccountStat(state.bag.count, "In bag"),
                AccountStat(state.products.count { state.favorites.isFavorite(it) }, "Favorites"),
            ),
            onSwitch = { showAccountSwitcher = true },
        )

        Spacer(Modifier.height(20.dp))

        // AccountMenuRows returns a composable lambda, and the trailing () invokes it in place
        // inside the menu container. The same builder-then-call pattern is used for the settings
        // rows further down.
        AccountMenu {
            AccountMenuRows(
                state,
                onOrders = { showOrders = true },
                onSettings = { showSettings = true },
            )()
        }

        // App version, build date and update controls.
        val buildDate = BuildConfig.DEMO_BUILD_TIME.filter(Char::isDigit).take(8)
        // buildDate keeps only the first eight digits of the stamp, so the time of day and zone
        // never reach the footer.
        AccountAppFooter(BuildConfig.VERSION_NAME, buildDate, updateState,
            onCheck = { checkForUpdate() },
            onInstall = { scope.launch { InstallUpdateAction(context)() } })
        // Bottom spacing so the footer is not flush with the end of the scrolled content.
        Spacer(Modifier.height(32.dp))
    }

    // Settings is itself a dialog, and its rows only set other flags. The Environment, share-link
    // and preview dialogs are composed after it, so they open while Settings stays shown beneath
    // them. Closing one of them returns to Settings.
    if (showSettings) FullScreenDemoDialog("Settings", onDismiss = { showSettings = false }) {
        Column(modifier = Modifier.padding(horizontal = 16.dp)) {
            SettingsSection(
                title = "Inbound",
                footer = "Paste a share link to restore its look — this app standing in for a host app's App Link " +
                    "handling. The same link can be delivered with: adb shell am start -a android.intent.action.VIEW " +
                    "-d \"zeligdemo://look?lookId=<id>&code=<sku>\"",
            ) { ShareLinkRow(onPasteLink = { showShareLink = true })() }
            SettingsSection(
                title = "Storefront",
                footer = "Which merchant this install imitates: identity, data file, and the host behaviours it may " +
                    "imitate. Choosing a store discards its cached data and restarts the app, so the storefront " +
                    "always comes back with that store's latest data.",
            ) { StoreRow(state)() }
            SettingsSection(
                title = "Widget",
                footer = "The environment switches the widget loader, the origin the SDK calls widgetConfig on, and " +
                    "the store credentials — all together, so both halves talk to the same backend. SDK build is a " +
                    "compile-time fact from the binary itself; App built is stamped by scripts/build-apk.sh.",
            ) { EnvironmentRows(state, onChangeEnvironment = { showEnvironment = true })() }
            SettingsSection(
                title = "Host context",
                footer = "What TalnebexHostContext.capture() reads natively — platform, form factor and device, none " +
                    "of which the widget can see for itself inside a WebView. The SDK injects this payload into the " +
                    "host page as window.__talnebexHost; this screen shows what the widget receives.",
            ) { HostContextRows(hostContext, onShowPayload = { showHostContext = true })() }
            SettingsSection(
                title = "Data",
                footer = "Products and page URLs come from one hosted JSON file. A refresh that finds changed data " +
                    "restarts the app to show it; an unchanged file just updates the cache.",
            ) {
                // DataContent owns no state of its own. Each value comes from AccountScreen's
                // remembered variables, and each change goes back up through the matching
                // callback. That keeps the refresh result intact when Settings is closed and
                // reopened.
                DataContent(
                    context = context,
                    refreshedAt = refreshedAt,
                    onRefreshed = { refreshedAt = it },
                    scope = scope,
                    isRefreshing = isRefreshing,
                    onRefreshingChange = { isRefreshing = it },
                    refreshError = refreshError,
                    onRefreshError = { refreshError = it },
                    onPreview = { showDataPreview = true },
                )
            }
            SettingsSection(
                title = "Diagnostics",
                footer = "DEV instrumentation — NOT part of integration. A real host app ships none of this.",
            ) {
                DiagnosticsContent(
                    state,
                    onTrackingLog = { showTrackingLog = true },
                    onBridgeLog = { showBridgeLog = true },
                    onPerf = { showPerf = true },
                )
            }
        }
    }
    // These dialogs are mutually independent. Each one reads only its own flag.
    if (showAccountSwitcher) AccountSwitcherDialog(state, onDismiss = { showAccountSwitcher = false })
    // The demo's stand-in for a host app's order history screen.
    if (showOrders) OrdersFlow(state, onDismiss = { showOrders = false }, onStartShopping = {
        showOrders = false
        onStartShopping()
    })
    // Opened from the Widget section's change row. The header badge changes the environment
    // directly through its dropdown instead.
    if (showEnvironment) EnvironmentDialog(state, onDismiss = { showEnvironment = false })
    if (showShareLink) ShareLinkDialog(state, onDismiss = { showShareLink = false })
    // A null rawJSON is shown as an empty body rather than skipping the dialog.
    if (showDataPreview) TextPreviewDialog("Store data", DemoData.rawJSON ?: "", onDismiss = { showDataPreview = false })
    // Shows the same remembered host-context object the Host context section lists, so both views
    // reflect a single capture.
    if (showHostContext) TextPreviewDialog("window.__talnebexHost", hostContext.pagePayloadJSON, onDismiss = { showHostContext = false })
    if (showTrackingLog) TrackingLogDialog(state, onDismiss = { showTrackingLog = false })
    if (showBridgeLog) BridgeLogDialog(state, onDismiss = { showBridgeLog = false })
    if (showPerf) PerfMonitorDialog(state, onDismiss = { showPerf = false })
}

/**
 * Groups the backend choice with the values that depend on it. The Local server section appears
 * only while the selected environment reports usesLocalHost, so switching to a remote backend
 * removes those controls on the next recomposition.
 */
@Composable
private fun EnvironmentDialog(state: DemoState, onDismiss: () -> Unit) =
    FullScreenDemoDialog("Environment", onDismiss = onDismiss) {
        Column(modifier = Modifier.padding(horizontal = 16.dp)) {
            SettingsSection(
                title = "Backend",
                footer = "Switches the widget loader, the origin the SDK calls widgetConfig on, and the store " +
                    "credentials — all together, so both halves talk to the same backend. Changing it reloads the " +
                    "widget on the next open.",
            ) { BackendContent(state) }
            if (state.env.usesLocalHost) {
                SettingsSection(
                    title = "Local server",
                    footer = "10.0.2.2 reaches this machine from the emulator; from a real device use the " +
                        "machine's LAN address — and build the widget with that same host, since its own asset " +
                        "URLs are baked in.",
                ) { LocalServerContent(state) }
            }
            SettingsSection(
                title = "Resolved",
                footer = "The loader the widget is taken from, and where the SDK's own widgetConfig call goes.",
            ) { ResolvedContent(state) }
        }
    }

/**
 * Accepts a shared look link: the host pulls the look ID out of it and hands it to the SDK.
 */
@Composable
private fun ShareLinkDialog(state: DemoState, onDismiss: () -> Unit) {
    // raw, busy and error are passed to resolveShareLink as state holders, not values, so that
    // function can read the pasted text and write its outcome straight back into this dialog.
    val scope = rememberCoroutineScope()
    val raw = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    FullScreenDemoDialog("Shared look", onDismiss = onDismiss) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(
                text = "Paste a link shared from the Styler. The host's job is to pull `lookId` out of it " +
                    "and hand it to the SDK — which is all this does.",
                style = MaterialTheme.typography.bodySmall,
                color = Color.Gray,
            )
            // Any edit clears a previous error, so a failure message describes only the text that
            // produced it.
            OutlinedTextField(
                value = raw.value,
                onValueChange = { raw.value = it; error.value = null },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("zeligdemo://look?lookId=…&code=…") },
            )
            error.value?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = Color.Red) }
            // The button is disabled while the field is blank or a resolution is running. This
            // keeps a second tap from starting a parallel resolveShareLink on the same input.
            Button(
                enabled = raw.value.isNotBlank() && !busy.value,
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    scope.launch {
                        // busy is set inside the coroutine, before the suspend call, so the button
                        // shows its busy content for the whole resolution.
                        busy.value = true
                        // resolveShareLink reports a failure through error, and the message
                        // stays on screen until the text is edited.
                        resolveShareLink(state, onDismiss, busy, raw, error)
                        busy.value = false
                    }
                },
            ) {
                ShareLinkButtonContent(busy)
            }
        }
    }
}

/** A sectioned group of settings rows, iOS-Settings style. */
@Composable
private fun SettingsSection(title: String, footer: String? = null, content: @Composable () -> Unit) {
    // Each section adds its own 20dp top padding, so consecutive sections space themselves without
    // separate spacers.
    Column(modifier = Modifier.padding(top = 20.dp)) {
        // An empty title drops both the caption and its 6dp gap, leaving the rounded group at the
        // top of the section.
        if (title.isNotEmpty()) {
            Text(
                text = title.uppercase(),
                style = MaterialTheme.typography.labelSmall,
                color = Color.Gray,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(6.dp))
        }
        // Rows are clipped to a 12dp rounded shape and tinted with 3% black. Rows placed inside
        // get their clickable ripple clipped to those same corners.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(Color.Black.copy(alpha = 0.03f))
                .padding(horizontal = 12.dp, vertical = 4.dp),
        ) { content() }
        if (footer != null) {
            Spacer(Modifier.height(6.dp))
            Text(text = footer, style = MaterialTheme.typography.bodySmall, color = Color.Gray)
        }
    }
}

/**
 * A label on the left and a grey value pushed to the right edge. Passing onClick makes the whole
 * row tappable and adds a chevron; leaving it null gives a plain read-only row.
 */
@Composable
internal fun SettingsRow(
    title: String,
    value: String,
    monospace: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    // clickable is applied before padding, so the 10dp vertical padding sits inside the tap
    // target. Moving the padding first would shrink the touch area to the text alone.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.weight(1f))
        // monospace changes only the font family of bodySmall; size and colour stay the same.
        Text(
            text = value,
            style = if (monospace) MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace)
            else MaterialTheme.typography.bodySmall,
            color = Color.Gray,
        )
        if (onClick != null) {
            Spacer(Modifier.width(6.dp))
            Icon(Icons.Filled.ChevronRight, null, Modifier.size(16.dp), tint = Color(0xFFC7C7CC))
        }
    }
}

/**
 * A row for one option in a single-choice list. The check mark appears only when selected is true,
 * and the caller is responsible for keeping just one row selected.
 */
@Composable
internal fun SelectableRow(title: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.weight(1f))
        if (selected) Icon(Icons.Filled.Check, contentDescription = "Selected", modifier = Modifier.size(18.dp))
    }
}

/** A tappable row with a leading icon and an optional count on the right. */
@Composable
internal fun IconRow(vector: ImageVector, title: String, count: Int = 0, onClick: () -> Unit) {
    // A count of zero, the default, shows nothing. Negative counts are hidden by the same test.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(vector, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(10.dp))
        Text(title, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.weight(1f))
        if (count > 0) {
            Text(count.toString(), style = MaterialTheme.typography.bodySmall, color = Color.Gray)
        }
    }
}

/**
 * Shows the body verbatim in a monospace style. The wrapping dialog scrolls vertically, so a long
 * body can be read in full.
 */
@Composable
private fun TextPreviewDialog(title: String, body: String, onDismiss: () -> Unit) =
    FullScreenDemoDialog(title, onDismiss = onDismiss) {
        Text(
            text = body,
            modifier = Modifier.padding(16.dp),
            style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
        )
    }

/** A screen-sized modal presentation for explanatory demo content and reference data. */
@Composable
private fun FullScreenDemoDialog(title: String, onDismiss: () -> Unit, content: @Composable () -> Unit) {
    // Turning off usePlatformDefaultWidth removes the platform's dialog width cap, so the white
    // column can fill the whole window.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(title, style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.weight(1f))
                // Done and a back or outside dismissal both call the same onDismiss, so callers
                // handle closing in one place.
                TextButton(onClick = onDismiss) { Text("Done") }
            }
            HorizontalDivider()
            // Content is measured inside a vertical scroll and gets unbounded height. Content
            // passed here should not add its own vertical scroll in the same direction.
            Box(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
                contentAlignment = Alignment.TopStart,
            ) {
                content()
            }
        }
    }
}

/**
 * The pattern gives a four-digit year, month, day, then 24-hour time to the minute, with no
 * seconds. Locale.US fixes the digits and separators whatever the device language is. The
 * conversion uses the device's default time zone. A new formatter is created on each call.
 */
internal fun formatTimestamp(millis: Long): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(millis))

@Composable
private fun EnvironmentBadge(state: DemoState) {
    var open by remember { mutableStateOf(false) }
    val current = state.env.current
    // Only the exact name "prod" gets the green colours; every other environment name gets the
    // orange ones.
    val isProd = current == "prod"
    Box {
        Text(
            text = current.uppercase(),
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(if (isProd) Color(0xFFE3F4E6) else Color(0xFFFFEBD6))
                .clickable { open = true }
                .padding(horizontal = 7.dp, vertical = 3.dp),
            color = if (isProd) Color(0xFF1E7B34) else Color(0xFFB25000),
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.5.sp,
        )
        // The menu lists every name from environmentNames and checks the current one. Picking any
        // entry, including the current one, calls select and then closes the menu.
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            state.env.environmentNames.forEach { name ->
                DropdownMenuItem(
                    text = { EnvironmentNameItem(name) },
                    trailingIcon = if (name == current) ({ Icon(Icons.Filled.Check, null) }) else null,
                    onClick = { state.env.select(name); open = false },
                )
            }
        }
    }
}

/** Opens the store picker; shows the current store's logo, or its name when it has none. */
@Composable
private fun StoreLogoButton(state: DemoState) {
    // The box is a fixed 76 by 32 dp, whatever the logo's aspect ratio. Tapping it only sets the
    // requested flag on the shared store picker state and opens nothing itself.
    val tenant = state.env.tenant()
    Box(
        modifier = Modifier
            .size(76.dp, 32.dp)
            .clip(RoundedCornerShape(8.dp))
            .border(1.dp, Color(0xFFE5E5EA), RoundedCornerShape(8.dp))
            .clickable { state.storePicker.requested = true },
        contentAlignment = Alignment.Center,
    ) {
        // With a logo resource, the image is fitted inside the padded box and named for
        // accessibility by the store's display name. When logoRes is null, the let does not run,
        // and the elvis branch shows the display name as text instead.
        tenant.logoRes?.let { res ->
            Image(
                painter = painterResource(res),
                contentDescription = "Store: ${tenant.displayName}",
                modifier = Modifier.fillMaxSize().padding(horizontal = 8.dp, vertical = 4.dp),
                contentScale = ContentScale.Fit,
            )
        } ?: Text(
            text = tenant.displayName,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
