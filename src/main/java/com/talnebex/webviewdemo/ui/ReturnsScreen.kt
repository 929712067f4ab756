/*
 * Renders the demo's orders screens as full-screen Compose dialogs: the orders list, one order's
 * details, a return flow, and a confirmation after checkout. OrdersFlow keeps two nullable order
 * ids in remembered state. Setting the first stacks the detail dialog over the list, and setting
 * the second stacks the return dialog over that; each dismiss clears only its own id. The detail
 * and return dialogs look up their order by id in state.orders.orders on every composition, so
 * they show changes made through markReturned. In the return flow, the user selects lines and
 * confirms in a bottom sheet; submit then sends an order_returned event through TalnebexTracker,
 * marks the lines returned, and stores a return id that switches the dialog to its submitted view.
 */
package com.talnebex.webviewdemo.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.talnebex.styler.sdk.TalnebexTracker
import com.talnebex.webviewdemo.DemoState
import com.talnebex.webviewdemo.Money
import com.talnebex.webviewdemo.Order
import com.talnebex.webviewdemo.Product
import com.talnebex.webviewdemo.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

// MARK: - Orders list

internal val cardDateFormatter = SimpleDateFormat("MMM d, yyyy · HH:mm", Locale.US)
/**
 * Both formatters pin Locale.US, so month abbreviations are English whatever the device locale;
 * they differ only in the middle dot between date and time.
 */
internal val dateFormatter = SimpleDateFormat("MMM d, yyyy HH:mm", Locale.US)

/** "Orders" dialog — the orders list, or an empty state when there are no orders. */
@Composable
fun OrdersDialog(
    state: DemoState,
    onDismiss: () -> Unit,
    onSelectOrder: (String) -> Unit,
    onStartShopping: () -> Unit,
) {
    // With usePlatformDefaultWidth off, the dialog window can span the full width, and the
    // fillMaxSize column below makes it a full-screen page.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White),
        ) {
            DialogBar(title = "Orders", onClose = onDismiss)

            // An empty list shows the zero-state with its shopping button instead of an empty
            // LazyColumn.
            if (state.orders.orders.isEmpty()) {
                EmptyOrdersState(onStartShopping = onStartShopping)
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    val orders = state.orders.orders
                    // Keying rows by orderId ties each row's composition to its order rather than
                    // its position. The content object gets the whole list plus a callback that
                    // forwards the tapped order's id, and is invoked with the row index.
                    items(orders.size, key = { orders[it].orderId }) { i ->
                        with(OrderItemContent(orders, state) { onSelectOrder(it.orderId) }) { invoke(i) }
                    }
                }
            }
        }
    }
}

/** Order status derived from its returned lines. */
internal val Order.status: OrderStatus
    get() = when {
        // Branch order matters: isFullyReturned is tested before the non-empty check, so it wins
        // whenever both hold; an order with no returned ids is PLACED.
        isFullyReturned -> OrderStatus.RETURNED
        returnedLineIds.isNotEmpty() -> OrderStatus.PARTIALLY_RETURNED
        else -> OrderStatus.PLACED
    }

@Composable
internal fun OrderCard(order: Order, products: List<Product>, onClick: () -> Unit) {
    val t = SheetTokens
    val shape = RoundedCornerShape(20.dp)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Color.White)
            .border(1.dp, t.cardBorder, shape)
            .clickable(onClick = onClick)
            .padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Order ${order.orderId}",
                    color = t.textPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = (-0.2).sp,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    text = cardDateFormatter.format(Date(order.placedAt)),
                    color = t.textTertiary,
                    fontSize = 13.sp,
                )
            }
            // Same chip styling as StatusChip, written inline.
            val status = order.status
            Text(
                text = status.label,
                color = status.foreground,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .clip(CircleShape)
                    .background(status.background)
                    .padding(horizontal = 10.dp, vertical = 5.dp),
            )
        }

        Spacer(Modifier.height(14.dp))

        // Thumbs: the first four lines at 56x70, then a "+n" tile for the rest.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Example: with 6 lines, shown holds the first 4 and overflow is 2, giving a "+2"
            // tile; with 3 lines, overflow is 0 and no tile is drawn.
            val shown = order.lines.take(4)
            val overflow = order.lines.size - shown.size
            // Lines whose id is in returnedLineIds are drawn at 40% opacity, so returned items
            // stay visible but dimmed.
            shown.forEach { line ->
                ProductThumb(
                    line.productCode,
                    line.displayName,
                    products,
                    Modifier
                        .size(56.dp, 70.dp)
                        .alpha(if (line.id in order.returnedLineIds) 0.4f else 1f),
                )
            }
            if (overflow > 0) {
                Box(
                    modifier = Modifier
                        .size(56.dp, 70.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(t.thumb),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "+$overflow",
                        color = t.textSecondary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }

        Spacer(Modifier.height(14.dp))
        HorizontalDivider(color = t.divider)
        Spacer(Modifier.height(12.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "${order.lines.size} ${if (order.lines.size == 1) "item" else "items"} · ",
                color = t.textSecondary,
                fontSize = 14.sp,
            )
            Text(
                text = Money.format(order.total),
                color = t.textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The weighted spacer takes the leftover width and pushes "View details" and its arrow
            // to the end of the row.
            Spacer(Modifier.weight(1f))
            Text(
                text = "View details",
                color = t.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Icon(
                imageVector = Icons.AutoMirrored.Outlined.KeyboardArrowRight,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = t.textPrimary,
            )
        }
    }
}

/** Zero-state for an empty orders list. */
@Composable
private fun EmptyOrdersState(onStartShopping: () -> Unit) {
    val t = SheetTokens
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 24.dp, top = 40.dp, end = 24.dp, bottom = 72.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(R.drawable.ill_empty_orders),
            contentDescription = null,
            modifier = Modifier.size(160.dp, 126.dp),
        )
        Spacer(Modifier.height(24.dp))
        Text(
            text = "No orders yet",
            color = t.textPrimary,
            fontSize = 24.sp,
            lineHeight = 28.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = (-0.6).sp,
        )
        Spacer(Modifier.height(12.dp))
        Text(
            text = "Orders you place will show up here, ready to track or return.",
            color = t.textSecondary,
            fontSize = 16.sp,
            lineHeight = 24.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.widthIn(max = 300.dp),
        )
        Spacer(Modifier.height(32.dp))

        // widthIn caps the button at 360dp before fillMaxWidth, so it fills narrow screens but
        // stops growing on wide ones.
        Button(
            onClick = onStartShopping,
            modifier = Modifier
                .widthIn(max = 360.dp)
                .fillMaxWidth()
                .height(56.dp),
            shape = RoundedCornerShape(28.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = t.button,
                contentColor = Color.White,
            ),
        ) {
            Text(text = "Start shopping")
        }
    }
}

/**
 * Hosts the full orders flow: the Orders list, order detail, and the return flow
 * (line select → confirm → submitted), all as nested push dialogs.
 */
@Composable
fun OrdersFlow(
    state: DemoState,
    onDismiss: () -> Unit,
    onStartShopping: () -> Unit,
) {
    // Plain state (not saved).
    var selectedOrderId by remember { mutableStateOf<String?>(null) }
    // Both ids can be set at once, in which case the return dialog sits over the detail dialog,
    // which sits over the list.
    var returnOrderId by remember { mutableStateOf<String?>(null) }

    OrdersDialog(
        state = state,
        onDismiss = onDismiss,
        onSelectOrder = { selectedOrderId = it },
        onStartShopping = onStartShopping,
    )

    // The detail dialog exists only while an id is selected. Closing it sets the id back to null,
    // and starting a return copies the same id into returnOrderId.
    selectedOrderId?.let { orderId ->
        OrderDetailDialog(
            state = state,
            orderId = orderId,
            onDismiss = { selectedOrderId = null },
            onStartReturn = { returnOrderId = orderId },
        )
    }

    // Dismissing the return flow clears only returnOrderId, so the user lands back on the order
    // detail still open beneath it.
    returnOrderId?.let { orderId ->
        ReturnDialog(
            state = state,
            orderId = orderId,
            onDismiss = { returnOrderId = null },
        )
    }
}

/** Order summary status as a chip badge. */
@Composable
internal fun StatusChip(status: OrderStatus) {
    Text(
        text = status.label,
        color = status.foreground,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier
            .clip(CircleShape)
            .background(status.background)
            .padding(horizontal = 10.dp, vertical = 5.dp),
    )
}

// MARK: - Order detail & return dialogs

/** Order details — order-scoped item lines plus "Start return". */
@Composable
fun OrderDetailDialog(
    state: DemoState,
    orderId: String,
    onDismiss: () -> Unit,
    onStartReturn: () -> Unit,
) {
    val t = SheetTokens
    // If no order has this id, nothing is composed, but the caller's selectedOrderId stays set.
    val order = state.orders.orders.firstOrNull { it.orderId == orderId } ?: return

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
            DialogBar(title = "Order details", onClose = onDismiss)

            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 24.dp),
            ) {
                item { OrderSummary(order = order, t = t) }
                // Every line is listed here, returned or not; the return dialog lists only
                // returnableLines.
                items(order.lines, key = { it.id }) { line ->
                    OrderLineRow(line = line, order = order, products = state.products)
                }
                item {
                    Text(
                        text = "Order ${order.orderId}",
                        color = SheetTokens.textTertiary,
                        fontSize = 12.sp,
                        modifier = Modifier.padding(start = 16.dp, top = 0.dp),
                    )
                }
            }

            // Once every line is returned, the pinned bar and its button are left out, so a new
            // return cannot start from here.
            if (!order.isFullyReturned) {
                PinnedBottomBar {
                    PinnedButton(
                        title = "Start return",
                        isProgress = false,
                        isEnabled = true,
                        icon = R.drawable.ic_return,
                        onClick = onStartReturn,
                    )
                }
            }
        }
    }
}

/** Fires order_returned for the selected lines and marks them returned on the order. */
internal fun submit(
    state: DemoState,
    selected: SnapshotStateMap<UUID, Unit>,
    submittedReturnId: MutableState<String?>,
    order: Order,
) {
    // selected is a map used as a set of line ids (values are Unit); only ids that match this
    // order's lines are reported.
    val selectedLines = order.lines.filter { it.id in selected }
    // With nothing selected, no event is sent and no state changes, so submittedReturnId stays
    // null.
    if (selectedLines.isEmpty()) return
    // Client-side return id: "RT" + six random digits.
    val returnId = "RT" + "%06d".format(Locale.US, (0 until 1_000_000).random())
    // Each returned line sends its product code, quantity and unit price as stored on the line.
    // The third argument is passed along with the event name and properties.
    TalnebexTracker.track(
        "order_returned",
        mapOf(
            "return_id" to returnId,
            "order_id" to order.orderId,
            "currency" to "USD",
            "returned_items" to selectedLines.map { line ->
                mapOf("product_code" to line.productCode, "qty" to line.quantity, "unit_price" to line.unitPrice)
            },
        ),
        "ReturnSubmitted",
    )
    // The ids are copied to a new set before the map is cleared two lines below.
    state.orders.markReturned(order.orderId, selected.keys.toSet())
    // A non-null value here makes ReturnDialog switch from line selection to the "Return
    // submitted" view on its next recomposition.
    submittedReturnId.value = returnId
    selected.clear()
}

/** The return flow — line select → sticky "Return n items" → confirm sheet → submitted. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReturnDialog(
    state: DemoState,
    orderId: String,
    onDismiss: () -> Unit,
) {
    val t = SheetTokens
    val order = state.orders.orders.firstOrNull { it.orderId == orderId }
    // Keying remember on orderId resets the selection, submitted id and confirm flag if the dialog
    // is reused for another order.
    val selected = remember(orderId) { mutableStateMapOf<UUID, Unit>() }
    val submittedReturnIdState = remember(orderId) { mutableStateOf<String?>(null) }
    // The MutableState holders are kept as values so they can be passed to submit and the sheet
    // content, while the local var delegates read and write the same state.
    var submittedReturnId by submittedReturnIdState
    val confirmingState = remember(orderId) { mutableStateOf(false) }
    var confirming by confirmingState

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
            DialogBar(title = "Return items", onClose = onDismiss)

            // Three views: not found, selecting lines (nothing submitted yet), or the submitted
            // confirmation.
            if (order == null) {
                Text(
                    text = "Order not found",
                    color = t.textTertiary,
                    modifier = Modifier.padding(16.dp),
                )
            } else if (submittedReturnId == null) {
                // Line selection
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 24.dp),
                ) {
                    item { OrderSummary(order = order, t = t) }
                    item { with(OrderSelectionHint(order, t)) { invoke() } }
                    // Only returnableLines are offered, so lines already returned cannot be picked
                    // again.
                    items(order.returnableLines, key = { it.id }) { line ->
                        ReturnLineRow(line = line, selected = selected, products = state.products)
                    }
                }

                // Sticky CTA — count = number of selected lines, not total quantity.
                val selectedLines = order.lines.filter { it.id in selected }
                // The bar gets the selected lines and the confirmingState holder, the same flag
                // the confirm sheet below reads.
                PinnedBottomBar {
                    with(ChosenItemsBottomBar(selectedLines, confirmingState)) { invoke() }
                }
            } else {
                // Submitted confirmation
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // submittedReturnId is non-null in this branch, so the subtitle always carries
                    // the id that submit generated.
                    SuccessHeader(
                        title = "Return submitted",
                        subtitle = "Return $submittedReturnId · Order ${order.orderId}",
                    )
                }

                PinnedBottomBar {
                    with(ReturnDialogBottomBarContent(onDismiss)) { invoke() }
                }
            }
        }

        // The sheet is composed inside the dialog's content, so it appears over the return page
        // rather than over the underlying screens.
        if (confirming && order != null) {
            // This counts selected lines, not summed quantities, like the "Return n items" pill.
            val count = selected.size
            ModalBottomSheet(
                onDismissRequest = { confirming = false },
                shape = RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp),
                containerColor = Color.White,
            ) {
                // Passing the state holders, not their values, lets the sheet content close
                // itself, read the selection and store the return id.
                with(ReturnDialogSheetContent(count, t, order, confirmingState, selected, state, submittedReturnIdState)) {
                    Content()
                }
            }
        }
    }
}

/** Confirmation after checkout: the order's number, lines and total, and the way to Orders. */
@Composable
fun OrderPlacedDialog(state: DemoState, order: Order, onDismiss: () -> Unit, onViewOrders: () -> Unit) {
    // Lines of the same product and size show as one row with their count.
    val groups = order.lines.groupBy { it.productCode to it.size }.values.toList()
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
            DialogBar(title = "Order placed", onClose = onDismiss)
            LazyColumn(modifier = Modifier.weight(1f), contentPadding = PaddingValues(horizontal = 16.dp)) {
                item {
                    SuccessHeader(
                        title = "Thank you!",
                        subtitle = "Order ${order.orderId} · ${Money.format(order.total)}",
                    )
                }
                // The row content is invoked with the lazy item scope as receiver and the group
                // index.
                items(groups.size) { i -> OrderPlacedItemContent(groups, state)(this, i) }
            }
            PinnedBottomBar {
                // No onDismiss call happens here; moving to the orders list is left to
                // onViewOrders.
                PinnedButton(title = "View orders", onClick = onViewOrders)
            }
        }
    }
}
