package com.talnebex.styler.sdk

import android.view.View
import android.widget.FrameLayout
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.talnebex.styler.sdk.presentation.WebViewKeeper

// Close glyph geometry, in units of a 20x20 view box.
private const val CloseGlyphInset = 4.75f
private const val CloseGlyphStroke = 1.65f
private const val CloseGlyphViewBox = 20.0f
/**
 * The hit area is wider and taller than the 20dp glyph so the small X stays easy to tap.
 */
private val CloseHitWidth = 44.dp
private val CloseHitHeight = 36.dp
private val CloseCornerRadius = 6.dp
private val CloseGlyphBox = 20.dp
private val CloseColor = Color(0xFFBDBDBD)
private val CloseColorPressed = Color(0xFFE4E4E4)

/**
 * Renders the embedded widget host:
 *
 * - **Mount**: the persistent WebView held by [WebViewKeeper] is moved into this composable's host view,
 *   and detached (not destroyed) again when the host is released.
 * - **Open**: [TalnebexStyler.open] is called whenever the WebView was attached elsewhere or the
 *   product/entry differs from the one last opened here.
 * - **Loading**: while loading (or on an error), a close button is shown in the top end corner.
 * - **Error recovery**: a load failure shows an error message with a Retry button, which clears the
 *   error and calls [TalnebexStyler.prepare].
 */
@Composable
public fun TalnebexStylerView(
    config: TalnebexStylerConfig,
    modifier: Modifier = Modifier,
    productCode: String = config.productCode,
    entry: TalnebexStylerEntry = config.entry,
    onAddToCart: (TalnebexCartItem, (Boolean) -> Unit) -> Unit,
    onClose: () -> Unit,
    onError: (TalnebexStylerError) -> Unit = {},
    onOpenProductLink: (TalnebexProductLink) -> Unit = {},
) {
    val context = LocalContext.current

    // Latest callbacks so the one-time [TalnebexStyler] listener always invokes current lambdas
    // (survives recomposition / callback updates).
    val currentOnAddToCart by rememberUpdatedState(onAddToCart)
    val currentOnClose by rememberUpdatedState(onClose)
    val currentOnError by rememberUpdatedState(onError)
    val currentOnOpenProductLink by rememberUpdatedState(onOpenProductLink)

    // Seeded from the keeper: if its modal is already open, this view starts out not loading.
    var error by remember { mutableStateOf<TalnebexStylerError?>(null) }
    // Seeded from the keeper so a modal that is already open does not start out behind a loading
    // close button.
    var isLoading by remember { mutableStateOf(!WebViewKeeper.isModalOpen()) }

    // A new config creates a new styler with its own listener; the previous one is not shut down
    // here.
    val styler = remember(config) {
        TalnebexStyler(context, config).also { styler ->
            // Registered once (when `styler` is created) and forwarded through the `current*` lambdas, so
            // recomposition / callback swaps don't re-register.
            styler.listener = object : TalnebexStylerListener {
                override fun onAddToCart(item: TalnebexCartItem, completion: (Boolean) -> Unit) = currentOnAddToCart(item, completion)
                override fun onClose() = currentOnClose()
                override fun onOpenProductLink(link: TalnebexProductLink) = currentOnOpenProductLink(link)
                override fun onError(failure: TalnebexStylerError) {
                    // Setting error shows the overlay and keeps the close button up until Retry
                    // clears it.
                    error = failure
                    currentOnError(failure)
                }
            }
            // Loading ends only once the modal has mounted; a later load start, such as after
            // Retry, shows the close button again.
            styler.onModalMounted = { isLoading = false }
            styler.onLoadStarted = {
                isLoading = true
            }
            // No teardown call — the WebView is held by WebViewKeeper.
        }
    }

    // Product/entry key of the last open() from this view; update re-opens when it changes.
    var lastKey by remember { mutableStateOf<String?>(null) }
    // Identity of what is open here, e.g. product "A1" with entry E gives "A1|E"; a change to
    // either one triggers a new open().
    val key = "$productCode|$entry"
    // Offset our content below the status bars manually instead of consuming them.
    val statusBarTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()

    // Box order determines the z-order of the error view and close button over the WebView.
    Box(modifier.fillMaxSize()) {

        AndroidView(
            // Neutral placeholder host — a factory may not return a parented view.
            factory = { ctx -> FrameLayout(ctx) },
            modifier = Modifier
                .fillMaxSize()
                .padding(top = statusBarTop),
            // Detach (not destroy) the WebView when we leave composition so the persistent instance survives.
            onRelease = { host -> WebViewKeeper.unmountFrom(host) },
            update = { host ->
                val wv = WebViewKeeper.hostedWebView() ?: return@AndroidView
                val attachedToOtherParent = wv.parent != host
                // Move the widget WebView into this host.
                WebViewKeeper.mountInto(host)
                wv.visibility = View.VISIBLE
                wv.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                if (attachedToOtherParent || lastKey != key) {
                    // Runs at most once per key change or reattachment, because lastKey is set
                    // right after; otherwise every later update pass would reopen the widget.
                    styler.open(productCode, entry, config.pageURL, config.lookId)
                    lastKey = key
                }
            }
        )

        // Declared after the AndroidView so it covers the WebView; the close button follows it and
        // stays on top.
        error?.let {
            // Opaque white overlay with the error message and a Retry button.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White)
                    .padding(32.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = messageFor(it),
                    color = Color.Gray,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The error is cleared before prepare(), so a failure reported again through the
                // listener sets it afresh rather than being wiped out.
                Button(onClick = { error = null; styler.prepare() }) { Text("Retry") }
            }
        }

        // Close button while loading or on an error, in the top end corner below the status bar.
        if (isLoading || error != null) {
            // Uses currentOnClose so a click after recomposition reaches the latest onClose.
            LoadingCloseButton(
                onClick = { currentOnClose() },
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = statusBarTop),
            )
        }
    }

}

@Composable
private fun LoadingCloseButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Press state drives the background tint, since the ripple is turned off with indication =
    // null.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    Box(
        modifier = modifier
            .size(CloseHitWidth, CloseHitHeight)
            .clip(RoundedCornerShape(CloseCornerRadius))
            .background(if (isPressed) CloseColorPressed else Color.Transparent)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .semantics { contentDescription = "Close" },
        contentAlignment = Alignment.Center,
    ) {
        Canvas(Modifier.size(CloseGlyphBox)) {
            // Draws an "X" scaled from the view box to the canvas.
            val side = size.minDimension
            // Example: a 40px canvas gives inset 40 * 4.75 / 20 = 9.5px, far 30.5px and stroke
            // 3.3px.
            val inset = side * (CloseGlyphInset / CloseGlyphViewBox)
            // The far end mirrors the inset, so both strokes cross at the centre.
            val far = side - inset
            val stroke = side * (CloseGlyphStroke / CloseGlyphViewBox)
            drawLine(CloseColor, Offset(inset, inset), Offset(far, far), stroke, StrokeCap.Butt)
            drawLine(CloseColor, Offset(inset, far), Offset(far, inset), stroke, StrokeCap.Butt)
        }
    }
}

/**
 * There is no else branch, so every TalnebexStylerError type needs a message here for this to
 * compile.
 */
private fun messageFor(error: TalnebexStylerError): String =
    when (error) {
        is TalnebexStylerError.LoaderLoadFailed, is TalnebexStylerError.WebViewNavigationFailed ->
            "Couldn't load. Please check your connection and try again."
        is TalnebexStylerError.WidgetInitTimeout, is TalnebexStylerError.ModalMountTimeout ->
            "This is taking longer than expected. Please try again."
        is TalnebexStylerError.HostPageUnavailable ->
            "Something went wrong. Please try again."
    }
