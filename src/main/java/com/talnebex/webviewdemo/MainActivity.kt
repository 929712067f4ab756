package com.talnebex.webviewdemo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.*
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnebex.styler.sdk.TalnebexTracker
import com.talnebex.webviewdemo.ui.AccountScreen
import com.talnebex.webviewdemo.ui.HomeScreen
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    /**
     * The most recent deliverable deep link. Wrapped in [InboundLink] together with a delivery counter,
     * so that the same link opened twice still becomes a new state value.
     */
    var sharedLook by mutableStateOf<InboundLink?>(null)
        private set

    /**
     * Increases with every parsed link, so the first link gets 1.
     */
    private var deliveries = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TalnebexTracker.isTestReporting = true

        // Optional tenant override passed as an intent extra; unknown tenants are ignored.
        intent.getStringExtra("demo.tenant")?.let { identifier ->
            if (identifier in DemoTenants.all) {
                // Runs before the link is delivered and before the first composition.
                EnvironmentStore.get(applicationContext).chooseTenant(identifier)
            }
        }

        deliver(intent)
        // Restores the login state before the first composition.
        LoginGate.restore(applicationContext)

        setContent {
            DemoTheme {
                Surface(modifier = Modifier.fillMaxSize()) {
                    if (LoginGate.passed) DemoApp(sharedLook) else LoginGateScreen()
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent in step with the latest link.
        setIntent(intent)
        deliver(intent)
    }

    private fun deliver(intent: Intent?) {
        // A missing or unparseable link leaves the previous sharedLook in place.
        val link = intent?.dataString?.let(ShareLinkRouter::parse) ?: return
        deliveries += 1
        // Opening link L twice gives InboundLink(L, 1), then InboundLink(L, 2).
        sharedLook = InboundLink(link, deliveries)
    }
}

@Composable
fun DemoApp(link: InboundLink? = null) {
    val context = LocalContext.current.applicationContext
    val environment = remember { EnvironmentStore.get(context) }
    val pickerRequest = remember { StorePickerRequest() }

    // Show the picker until a store is chosen, and again whenever `requested` is raised.
    if (!environment.hasChosenTenant || pickerRequest.requested) {
        // A switch in progress takes priority over the store list, even while the picker is open.
        val switchPhase = StoreSwitch.phase
        if (switchPhase != null) {
            // A store switch is in progress: show its phase instead of the store list.
            StoreSwitchingScreen(
                phase = switchPhase,
                onContinue = remember(context, switchPhase) {
                    {
                        // The switch is completed before the relaunch. The store name comes from
                        // the phase captured above.
                        StoreSwitch.complete()
                        restartShop(context, switchPhase.store.displayName)
                    }
                },
                onRetry = remember(context, environment, switchPhase) {
                    { StoreSwitch.begin(context, environment, switchPhase.store.id) }
                },
                onCancel = remember(environment) { { StoreSwitch.cancel(environment) } },
            )
            return
        }
        // Back is offered only once a store has been chosen; on first launch the picker
        // is mandatory.
        TenantPicker(
            onPick = remember(environment, context) {
                {
                    // The first pick is saved directly. Any later pick goes through StoreSwitch,
                    // and its phase then replaces this list with the switching screen.
                    tenantId ->
                    if (!environment.hasChosenTenant) {
                        // First choice: store it directly.
                        environment.chooseTenant(tenantId)
                        // Saving the tenant already makes hasChosenTenant true. Clearing the
                        // request as well means the picker will not reopen on the next
                        // recomposition.
                        pickerRequest.requested = false
                    } else {
                        // Already in the app: start a switch, which the switching screen shows.
                        StoreSwitch.begin(context, environment, tenantId)
                    }
                }
            },
            onBack = if (environment.hasChosenTenant) remember { { pickerRequest.requested = false } } else null,
            selectedTenantId = if (environment.hasChosenTenant) environment.tenantID else null,
        )
        return
    }

    // Until the catalog has products, show the bootstrap screen, which fetches the data.
    // Keyed on the active tenant, so picking a new store runs the same step for that store.
    val tenantId = environment.tenantID
    // The flag starts from whatever catalog is already stored, so a store with cached products
    // skips the bootstrap screen. Keying on the tenant id resets this flag, the error and the
    // generation when the active store changes.
    var hasRealData by remember(tenantId) { mutableStateOf(Catalog.load(context).isNotEmpty()) }
    // The last fetch error, shown with a retry button.
    var loadError by remember(tenantId) { mutableStateOf<String?>(null) }
    // Bumped after fresh data lands to remount the shell, so its state is rebuilt from it.
    var dataGeneration by remember(tenantId) { mutableStateOf(0) }

    if (!hasRealData) {
        DemoDataBootstrap(
            error = loadError,
            retry = {
                loadError = null
                runCatching { DemoData.refresh(context) }
                    .onSuccess {
                        // The catalog is reloaded after the refresh, but success is judged by
                        // DemoData.hasData. A download that returns no products is shown as an
                        // error rather than opening an empty shell.
                        Catalog.load(context)
                        hasRealData = DemoData.hasData
                        // The generation is bumped only when products arrived, so a failed or
                        // empty fetch never remounts the shell.
                        if (hasRealData) dataGeneration++ else loadError = "The file downloaded but carries no products."
                    }
                    .onFailure { loadError = it.message ?: "Couldn't reach the server." }
            },
        )
        return
    }

    // Changing dataGeneration throws away the shell's whole composition, including its remembered
    // DemoState and selected tab, and builds them again from the catalog loaded at that point.
    key(dataGeneration) { DemoShell(link = link, pickerRequest = pickerRequest) }
}

/** Shown before the shell while the store's data loads: a spinner, or the error with a retry. */
@Composable
private fun DemoDataBootstrap(error: String?, retry: suspend () -> Unit) {
    val scope = rememberCoroutineScope()
    // The spinner starts only when there is no error. When an error is already showing, the Retry
    // button starts out enabled.
    var isLoading by remember { mutableStateOf(error == null) }

    // The fetch starts on its own only the first time the screen appears without an error. After
    // that, a fetch runs only when Retry is pressed.
    LaunchedEffect(Unit) {
        if (error == null) {
            retry()
            isLoading = false
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (error != null) {
            Text("Couldn't load the storefront", style = MaterialTheme.typography.titleMedium)
            Text(error, style = MaterialTheme.typography.bodySmall, color = Color.Gray, textAlign = TextAlign.Center)
            Button(
                onClick = {
                    scope.launch {
                        // Retry stays disabled for the whole fetch, so repeated taps can't start
                        // overlapping refreshes. If the composition ends first, the scope is
                        // cancelled and the flag is never reset.
                        isLoading = true
                        retry()
                        isLoading = false
                    }
                },
                enabled = !isLoading,
            ) { Text("Retry") }
        } else {
            CircularProgressIndicator()
            Text("Loading…", style = MaterialTheme.typography.bodyMedium, color = Color.Gray)
        }
    }
}

/**
 * Full-screen progress for a store switch: a spinner while clearing or downloading,
 * Continue once the data is ready, and Retry or Cancel after a failure.
 */
@Composable
private fun StoreSwitchingScreen(
    phase: StoreSwitch.Phase,
    onContinue: () -> Unit,
    onRetry: () -> Unit,
    onCancel: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 24.dp),
    ) {
        Spacer(Modifier.height(120.dp))

        Text(
            text = when (phase) {
                is StoreSwitch.Phase.Clearing -> "Clearing old data"
                is StoreSwitch.Phase.Downloading -> "Downloading ${phase.store.displayName} data"
                is StoreSwitch.Phase.Ready -> "${phase.store.displayName} is ready"
                is StoreSwitch.Phase.Failed -> "Couldn't switch to ${phase.store.displayName}"
            },
            fontSize = 22.sp,
            lineHeight = 28.sp,
            fontWeight = FontWeight.SemiBold,
            color = Color(0xFF111114),
        )
        Spacer(Modifier.height(10.dp))
        Text(
            text = when (phase) {
                is StoreSwitch.Phase.Clearing -> "Removing the previous store's cached data."
                is StoreSwitch.Phase.Downloading -> "Fetching the latest products for the store you picked."
                is StoreSwitch.Phase.Ready -> "The store's latest data is downloaded. Restart to enter it."
                is StoreSwitch.Phase.Failed -> phase.message
            },
            fontSize = 14.sp,
            lineHeight = 20.sp,
            color = Color(0xFF77777D),
        )

        Spacer(Modifier.height(28.dp))

        when (phase) {
            is StoreSwitch.Phase.Clearing, is StoreSwitch.Phase.Downloading -> {
                CircularProgressIndicator(
                    modifier = Modifier.size(28.dp),
                    strokeWidth = 2.5.dp,
                    color = Color(0xFF111114),
                )
            }
            is StoreSwitch.Phase.Ready -> {
                Button(
                    onClick = onContinue,
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    shape = RoundedCornerShape(24.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF111111),
                        contentColor = Color.White,
                    ),
                ) {
                    Text("Continue")
                }
            }
            is StoreSwitch.Phase.Failed -> Row {
                Button(
                    onClick = onRetry,
                    shape = RoundedCornerShape(20.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF111111),
                        contentColor = Color.White,
                    ),
                ) {
                    Text("Retry")
                }
                Spacer(Modifier.width(12.dp))
                TextButton(onClick = onCancel) {
                    Text("Cancel")
                }
            }
        }
    }
}

/**
 * Shows which store is being entered, then relaunches the app's launcher activity in a
 * fresh task.
 */
internal fun restartShop(context: Context, storeName: String) {
    Toast.makeText(context, "Entering $storeName", Toast.LENGTH_SHORT).show()
    // The method returns without relaunching when the package has no launcher intent. The toast
    // has already been shown by then.
    val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        ?: return // no launcher activity
    // NEW_TASK is needed to start an activity from the application context passed here. CLEAR_TASK
    // removes the existing task, so the app restarts from its launcher screen.
    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    context.startActivity(launch)
}

/**
 * The store-selection screen. Lists every entry in [DemoTenants.list] as a card; picking
 * an enabled one calls [onPick]. When [onBack] is given, a back arrow is shown.
 */
@Composable
private fun TenantPicker(
    onPick: (String) -> Unit,
    onBack: (() -> Unit)? = null,
    selectedTenantId: String? = null,
) {
    // The reveal runs once each time the picker enters composition: from 0 to 1 over 360 ms.
    val reveal = remember { Animatable(0f) }
    LaunchedEffect(Unit) { reveal.animateTo(1f, tween(360)) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 24.dp),
    ) {
        if (onBack != null) {
            Row(modifier = Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Back",
                    tint = Color(0xFF111114),
                    modifier = Modifier
                        .clip(RoundedCornerShape(20.dp))
                        .clickable { onBack() }
                        .padding(8.dp)
                        .size(22.dp),
                )
            }
        }
        // The back row already takes up vertical space, so the title gets a smaller gap when that
        // row is shown.
        Spacer(Modifier.height(if (onBack != null) 12.dp else 88.dp))

        Column(modifier = Modifier.graphicsLayer {
            alpha = reveal.value
            // The content slides up from 20 dp below to its resting place; halfway through the
            // animation it sits 10 dp below. The value is read inside graphicsLayer, so each frame
            // updates only the layer and the content is not recomposed.
            translationY = (1 - reveal.value) * 20.dp.toPx()
        }) {
            Text(
                text = "Choose your store",
                fontSize = 27.sp,
                lineHeight = 33.sp,
                fontWeight = FontWeight.SemiBold,
                color = Color(0xFF111114),
            )
            Spacer(Modifier.height(10.dp))
            Text(
                text = "Pick which storefront to enter. You can switch stores anytime in Settings.",
                fontSize = 14.sp,
                lineHeight = 20.sp,
                color = Color(0xFF77777D),
            )

            Spacer(Modifier.height(34.dp))

            DemoTenants.list.forEachIndexed { index, tenant ->
                if (index > 0) Spacer(Modifier.height(12.dp))
                // selectedTenantId is null before the first choice, so no card is marked as
                // current on first launch.
                StoreCard(tenant = tenant, isCurrent = tenant.id == selectedTenantId, onPick = onPick)
            }
        }
    }
}

/** One store row: logo or monogram, name and blurb, then a chevron if enabled or "Coming soon" otherwise. */
@Composable
private fun StoreCard(tenant: DemoTenant, isCurrent: Boolean, onPick: (String) -> Unit) {
    val borderCol = when {
        isCurrent -> Color(0xFF1E8E3E)
        tenant.enabled -> Color(0xFFE5E5EA)
        else -> Color(0xFFEFEFF2)
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .border(if (isCurrent) 1.5.dp else 1.dp, borderCol, RoundedCornerShape(16.dp))
            .then(if (tenant.enabled) Modifier.clickable { onPick(tenant.id) } else Modifier)
            .padding(horizontal = 18.dp, vertical = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (tenant.logoRes != null) {
            Box(
                modifier = Modifier
                    .size(width = 76.dp, height = 32.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .border(1.dp, Color(0xFFE5E5EA), RoundedCornerShape(8.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Image(
                    painter = painterResource(tenant.logoRes),
                    contentDescription = tenant.displayName,
                    contentScale = ContentScale.Fit,
                    modifier = Modifier.fillMaxSize().padding(horizontal = 8.dp, vertical = 4.dp),
                )
            }
        } else {
            // Monogram circle when there's no logo.
            Box(
                modifier = Modifier
                    .size(46.dp)
                    .clip(RoundedCornerShape(23.dp))
                    .border(1.dp, Color(0xFFD8D8DD), RoundedCornerShape(23.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = tenant.displayName.take(1),
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = FontFamily.Serif,
                    color = if (tenant.enabled) Color(0xFF77777D) else Color(0xFFAEAEAF),
                )
            }
        }
        Spacer(Modifier.width(16.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = tenant.displayName,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                color = if (tenant.enabled) Color(0xFF111114) else Color(0xFF8E8E93),
            )
            Spacer(Modifier.height(3.dp))
            Text(
                text = tenant.blurb,
                fontSize = 13.sp,
                lineHeight = 18.sp,
                color = if (tenant.enabled) Color(0xFF77777D) else Color(0xFFAEAEAF),
            )
            if (isCurrent) {
                Spacer(Modifier.height(5.dp))
                Text("Current store", fontSize = 12.sp, color = Color(0xFF1E8E3E))
            }
        }
        Spacer(Modifier.width(8.dp))
        if (tenant.enabled) {
            Icon(
                imageVector = Icons.Filled.ChevronRight,
                contentDescription = null,
                tint = Color(0xFFC7C7CC),
                modifier = Modifier.size(20.dp),
            )
        } else {
            Text("Coming soon", fontSize = 12.sp, color = Color(0xFFAEAEAF))
        }
    }
}

/** Top-level shell: a bottom bar switching between the Shop and Account tabs. */
@Composable
private fun DemoShell(link: InboundLink?, pickerRequest: StorePickerRequest) {
    val context = LocalContext.current.applicationContext
    // Everything the screens share, created once per composition of the shell.
    val state = remember {
        val catalog = Catalog.load(context)
        val userStore = TestUserStore(context)
        // The bag and the bridge log both start out scoped to the current test user's name.
        val bagStore = BagStore { catalog }.apply { switchUser(userStore.current.name) }
        val bridgeLog = BridgeEventLog().apply { switchUser(userStore.current.name) }
        DemoState(
            products = catalog,
            bag = bagStore,
            bridgeLog = bridgeLog,
            userStore = userStore,
            perf = PerfMonitor().apply { startObserving() },
            // The same catalog list backs the bag and the favorites.
            favorites = FavoritesStore(catalog),
            orders = OrderStore(),
            trackingLog = TrackedEventLog().apply { startObserving() },
            nav = ShopNavigator(),
            storePicker = pickerRequest,
            env = EnvironmentStore.get(context),
            lookResolver = LookResolver(env = EnvironmentStore.get(context)),
        )
    }

    // Refresh the demo data in the background; a failure is only logged.
    LaunchedEffect(Unit) {
        // A successful refresh here does not remount the shell. The shell keeps the catalog it
        // loaded when it was built, and a failure leaves everything as it is.
        runCatching { DemoData.refresh(context) }
            .onFailure { Log.w("StorefrontDemo", "demo data refresh failed: ${it.message}") }
    }

    // Resolve looks for the current products; re-runs whenever the product list changes.
    // The resolver is skipped while the list is empty and runs again each time the list changes.
    LaunchedEffect(state.products) { if (state.products.isNotEmpty()) state.lookResolver.resolve(state.products) }

    // Open a shared look link delivered by the activity. Keyed on the link, so the same
    // link isn't reopened on recomposition.
    LaunchedEffect(link) { link?.let { state.openSharedLook(it.link) } }

    // The tab is not keyed, so a remount of the shell always returns to Shop.
    val tabState = remember { mutableStateOf(DemoTab.SHOP) }
    var tab by tabState
    // A shared look (a deep link, or a link pasted in Settings) opens its product on the Shop tab.
    LaunchedEffect(state.pendingSharedLook) { if (state.pendingSharedLook != null) tab = DemoTab.SHOP }
    // Background update check.
    LaunchedEffect(Unit) { Updater.check(context) }
    Scaffold(
        bottomBar = {
            NavigationBar(containerColor = Color.White) { DemoNavItems(tabState) }
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            when (tab) {
                DemoTab.SHOP -> HomeScreen(state)
                DemoTab.ACCOUNT -> AccountScreen(state, onStartShopping = { tab = DemoTab.SHOP })
            }
        }
    }
}

@Composable
fun DemoTheme(content: @Composable () -> Unit) {
    // All the surface container roles are white and surfaceTint is transparent, so Material 3
    // components don't get a tonal tint at any elevation.
    val cs = lightColorScheme(
        primary = Color.Black,
        onPrimary = Color.White,
        secondary = Color(0xFF666666),
        background = Color.White,
        onBackground = Color.Black,
        surface = Color.White,
        onSurface = Color.Black,
        surfaceVariant = Color(0xFFF2F2F7),
        onSurfaceVariant = Color(0xFF666666),
        surfaceTint = Color.Transparent,
        surfaceContainerLowest = Color.White,
        surfaceContainerLow = Color.White,
        surfaceContainer = Color.White,
        surfaceContainerHigh = Color.White,
        surfaceContainerHighest = Color.White,
        outline = Color(0xFFD1D1D6),
        outlineVariant = Color(0xFFE5E5EA),
    )
    MaterialTheme(colorScheme = cs, content = content)
}
