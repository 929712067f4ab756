/*
 * Renders the bag and checkout dialogs from one shared DemoState. Both dialogs collapse
 * state.bag.items into groups keyed on product code, size, source and price, so a group's size is
 * its quantity and its first item stands in for the whole row. BagDialog shows either an empty
 * state or a lazy list of grouped lines above CheckoutBar; its Clear action sets a remembered flag
 * that opens a bottom sheet, and the same MutableState is handed to the sheet content. CheckoutBar
 * sends a checkout_started tracking event and then calls onCheckout, and it disables the button
 * while the bag has unpriced items. CheckoutDialog places an order from the current items, clears
 * the bag, and passes the order on.
 */
package com.talnebex.webviewdemo.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.talnebex.styler.sdk.TalnebexTracker
import com.talnebex.webviewdemo.BagItem
import com.talnebex.webviewdemo.Catalog
import com.talnebex.webviewdemo.DemoPrice
import com.talnebex.webviewdemo.DemoState
import com.talnebex.webviewdemo.Money
import com.talnebex.webviewdemo.Order
import com.talnebex.webviewdemo.Product
import com.talnebex.webviewdemo.R

/** Cart dialog: editable line items + Checkout. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BagDialog(
    state: DemoState,
    onDismiss: () -> Unit,
    onCheckout: () -> Unit,
    onExploreStyles: () -> Unit,
) {
    // Kept as the MutableState object, not only as a delegate, so the same state can be given to
    // BagDialogSheetContent below. The delegate and the sheet content then read and write one
    // flag.
    val confirmClearState = remember { mutableStateOf(false) }
    var confirmClear by confirmClearState

    // usePlatformDefaultWidth = false lets the column's fillMaxSize cover the whole window instead
    // of the platform's default dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Column(
            modifier = Modifier.fillMaxSize().background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The action is null for an empty bag, so Clear only appears when there are lines to
            // clear. Tapping it only sets confirmClear; the sheet further down reacts to that
            // flag.
            DialogBar(
                title = "Bag",
                onClose = onDismiss,
                action = if (state.bag.items.isEmpty()) null else {
                    { DialogTextAction("Clear", color = SheetTokens.textPrimary) { confirmClear = true } }
                },
            )
            // The empty state replaces both the list and CheckoutBar, so an empty bag shows no
            // Checkout button.
            if (state.bag.items.isEmpty()) {
                EmptyBagState(onExploreStyles, onDismiss)
            } else {
                // Group identical lines (same product + size + source + price) into one row.
                val groups = state.bag.items.groupBy { listOf(it.productCode, it.size, it.source, it.price) }.values.toList()
                // groupBy keeps keys in first-seen order and items in their original order. For
                // example, two direct items of code A, size M, at one price, plus one of code A,
                // size L, give two rows: the first with quantity 2, the second with quantity 1.
                // weight(1f) gives the list the height left over, which keeps CheckoutBar pinned
                // under it.
                LazyColumn(modifier = Modifier.weight(1f)) {
                    // Each row's key is the id of its group's first item. A row keeps its identity
                    // across recompositions only while that first item stays in the bag.
                    items(groups.size, key = { groups[it].first().id }) { i ->
                        with(BagDialogItemContent(groups, state)) { invoke(i) }
                    }
                }
                // Drawn after the weighted list, so the bar stays at the bottom of the dialog
                // however long the list grows.
                CheckoutBar(state, onCheckout)
            }
        }

        // The sheet is composed inside the Dialog, so it only exists while the bag dialog is
        // showing.
        if (confirmClear) {
            // Resetting the flag on dismiss means that swiping the sheet away or tapping outside
            // it closes it without clearing anything.
            ModalBottomSheet(
                onDismissRequest = { confirmClear = false },
                shape = RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp),
                containerColor = Color.White,
            ) {
                BagDialogSheetContent(state, confirmClear = confirmClearState)
            }
        }
    }
}

@Composable
private fun CheckoutBar(state: DemoState, onCheckout: () -> Unit) {
    val ink = SheetTokens
    val total = Money.format(state.bag.total)
    // hasUnpricedItems drives both the warning text and the disabled state of the button below.
    val blocked = state.bag.hasUnpricedItems
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                Modifier
                    .shadow(12.dp, ambientColor = Color(0x14000000), spotColor = Color(0x14000000))
                    .background(Color.White)
            )
            .padding(horizontal = 16.dp, vertical = 14.dp),
    ) {
        // Both branches draw the same count and total row. The blocked branch adds a spacer and a
        // warning line before the button.
        if (blocked) {
            // The count is the number of bag items, not groups. For example, two identical items
            // shown in one row read "2 items".
            val n = state.bag.count
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("$n ${if (n == 1) "item" else "items"}", color = ink.textSecondary, fontSize = 13.sp)
                Spacer(Modifier.weight(1f))
                Text("Total  ", color = ink.textSecondary, fontSize = 13.sp)
                Text(total, color = ink.textPrimary, fontSize = 19.sp, fontWeight = FontWeight.SemiBold)
            }
            Spacer(Modifier.height(8.dp))
            // Checkout is disabled while any line has no price.
            Text(
                "Some items have no price — remove them to check out.",
                color = Color(0xFFB26A00),
                fontSize = 12.sp,
            )
            Spacer(Modifier.height(12.dp))
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${state.bag.count} ${if (state.bag.count == 1) "item" else "items"}", color = ink.textSecondary, fontSize = 13.sp)
                Spacer(Modifier.weight(1f))
                Text("Total  ", color = ink.textSecondary, fontSize = 13.sp)
                Text(total, color = ink.textPrimary, fontSize = 19.sp, fontWeight = FontWeight.SemiBold)
            }
            Spacer(Modifier.height(12.dp))
        }
        // Compose does not invoke onClick while the button is disabled, so the event is never sent
        // when the bag is blocked. The event goes out before onCheckout, so it is recorded even if
        // the caller's handler navigates away.
        Button(
            onClick = {
                TalnebexTracker.track(
                    eventName = "checkout_started",
                    properties = mapOf(
                        "order_total" to state.bag.total,
                        "currency" to "USD",
                        "item_count" to state.bag.count,
                        "line_items" to state.bag.items.map { item ->
                            mapOf(
                                "product_code" to item.productCode,
                                "qty" to 1,
                                "unit_price" to DemoPrice.amount(item.price),
                                "talnebex_source" to (item.source == BagItem.Source.STYLER),
                            )
                        },
                    ),
                    screen = "Bag",
                )
                onCheckout()
            },
            enabled = !blocked,
            modifier = Modifier.fillMaxWidth().height(54.dp),
            shape = RoundedCornerShape(27.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = ink.button,
                disabledContainerColor = Color(0xFFD8D8D8),
                contentColor = Color.White,
                disabledContentColor = Color.White,
            ),
            contentPadding = PaddingValues(start = 22.dp, end = 16.dp),
        ) {
            Text("Checkout", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            // The weighted spacer pushes the total and the arrow to the button's right edge,
            // leaving Checkout on the left.
            Spacer(Modifier.weight(1f))
            Text(total, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, null, Modifier.size(22.dp))
        }
    }
}

/**
 * Shown instead of the list when the bag has no items. It offers two exits: explore styles, or
 * simply close the dialog.
 */
@Composable
private fun EmptyBagState(onExploreStyles: () -> Unit, onDismiss: () -> Unit) {
    val ink = SheetTokens
    Column(
        modifier = Modifier.fillMaxSize()
            .padding(start = 24.dp, top = 40.dp, end = 24.dp, bottom = 72.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(R.drawable.ill_empty_bag),
            contentDescription = null,
            modifier = Modifier.size(width = 160.dp, height = 126.dp),
        )
        Spacer(Modifier.height(24.dp))
        Text(
            "Your bag is empty",
            color = ink.textPrimary,
            fontSize = 24.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = (-0.6).sp,
            lineHeight = 28.sp,
        )
        Spacer(Modifier.height(12.dp))
        Text(
            "Pieces you add from a product or a look will show up here.",
            color = ink.textSecondary,
            fontSize = 16.sp,
            lineHeight = 24.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.widthIn(max = 300.dp),
        )
        Spacer(Modifier.height(32.dp))
        Column(modifier = Modifier.widthIn(max = 360.dp).fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Calls onExploreStyles as given. The badge inside is only text; it does not disable
            // the button.
            Button(
                onClick = onExploreStyles,
                modifier = Modifier.fillMaxWidth().height(56.dp), shape = RoundedCornerShape(28.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = ink.button,
                    contentColor = Color.White,
                ),
            ) {
                Text("Explore Styler", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.weight(1f))
                Text(
                    "COMING SOON", fontSize = 9.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.9.sp,
                    color = Color(0xFF1A1A1A),
                    modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(Color.White)
                        .padding(horizontal = 8.dp, vertical = 5.dp),
                )
            }
            // This button only calls onDismiss, which closes the bag dialog.
            OutlinedButton(
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth().height(56.dp), shape = RoundedCornerShape(28.dp),
                border = BorderStroke(1.dp, ink.buttonBorder), colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = Color(0xFF222222),
                ),
            ) { Text("Shop tennis & races", fontSize = 16.sp, fontWeight = FontWeight.Medium) }
        }
    }
}

/**
 * A when expression with no else branch compiles only if every Source value is covered. Adding a
 * new Source value therefore forces a label to be added here.
 */
private fun sourceLabel(source: BagItem.Source): String = when(source) {
    BagItem.Source.STYLER -> "Talnebex Styler"
    BagItem.Source.DIRECT -> "Added from Product"
}

/**
 * Draws one grouped row. The group must be non-empty, because first() throws on an empty list.
 * Every field shown comes from the first item; the quantity is the group's size. The three
 * callbacks are passed straight to the stepper and the delete button.
 */
@Composable
internal fun BagLine(
    group: List<BagItem>,
    catalog: List<Product>,
    onIncrement: () -> Unit,
    onDecrement: () -> Unit,
    onRemove: () -> Unit,
) {
    val ink = SheetTokens
    val exemplar = group.first()
    val quantity = group.size
    // The unit price comes from the first item only. That is consistent because grouping already
    // requires the same price across the group.
    val unit = DemoPrice.amount(exemplar.price)
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 18.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The fixed 88 by 116 thumbnail height matches the 116dp right-hand column, so the price
        // sits at the top and the delete button at the bottom of the same band.
        ProductThumb(exemplar.productCode, exemplar.displayName, catalog, modifier = Modifier.size(88.dp, 116.dp))
        Spacer(Modifier.width(14.dp))
        Column(modifier = Modifier.weight(1f)) {
            // Brand line, shown only when the item has one.
            exemplar.displayBrand?.takeIf { it.isNotEmpty() }?.let {
                Text(
                    text = it.uppercase(),
                    fontSize = 11.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 1.5.sp,
                    color = ink.textTertiary, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(4.dp))
            }
            Text(
                exemplar.displayName, fontSize = 16.sp, maxLines = 2,
                overflow = TextOverflow.Ellipsis, lineHeight = 20.sp, color = ink.textPrimary,
            )
            Spacer(Modifier.height(4.dp))
            // The size is hidden when it is empty or "all" in any case. For example, "m" gives
            // "SKU A · Size M", while "ALL" gives just "SKU A".
            val size = exemplar.size.takeIf { it.isNotEmpty() && !it.equals("all", ignoreCase = true) }
            Text(
                text = "SKU ${exemplar.productCode}${size?.let { " · Size ${it.uppercase()}" } ?: ""}",
                color = ink.textTertiary, fontSize = 12.sp,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            // Source badge: where the item was added from.
            Spacer(Modifier.height(8.dp))
            // STYLER items get a tinted badge. Every other source gets the grey styling.
            val isStyler = exemplar.source == BagItem.Source.STYLER
            val label = sourceLabel(exemplar.source)
            Text(
                label,
                modifier = Modifier.clip(CircleShape).background(if (isStyler) Color(0xFFFAE8FF) else Color(0xFFF2F2F4))
                    .padding(horizontal = 9.dp, vertical = 4.dp),
                color = if (isStyler) Color(0xFFA21CAF) else Color(0xFF6E6E73),
                fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(12.dp))
            // Quantity + each-price are a single inline row.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The decrement button is disabled at 1, so the stepper cannot take a row below
                // one item. Removing the row is left to the delete button.
                QuantityStepper(quantity, onDecrement, onIncrement)
                // The per-item price is shown only when it is positive and the row holds more than
                // one item. For a single item it would repeat the total.
                if (unit > 0 && quantity > 1) {
                    Spacer(Modifier.width(10.dp))
                    Text("${Money.format(unit)} each", color = ink.textTertiary, fontSize = 12.sp)
                }
            }
        }
        Spacer(Modifier.width(8.dp))
        Column(
            modifier = Modifier.height(116.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.End,
        ) {
            Column(horizontalAlignment = Alignment.End) {
                // The line total is unit times quantity. For example, unit 40 and quantity 3 give
                // Money.format(120). A non-positive unit shows a dash and the "Price unavailable"
                // note instead.
                val total = if (unit > 0) Money.format(unit * quantity) else "—"
                Text(total, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, color = ink.textPrimary)
                if (unit <= 0) {
                    Text("Price unavailable", fontSize = 12.sp, color = Color(0xFFB26A00))
                }
            }
            // Removes the whole row through onRemove, however many items the group holds.
            IconButton(onClick = onRemove, modifier = Modifier.size(36.dp)) {
                Icon(Icons.Outlined.Delete, contentDescription = "Remove", tint = ink.textTertiary, modifier = Modifier.size(20.dp))
            }
        }
    }
}

/**
 * A pill-shaped control, with the count centred in a fixed 32dp slot so the buttons do not shift
 * as the number of digits changes.
 */
@Composable
private fun QuantityStepper(count: Int, onDecrement: () -> Unit, onIncrement: () -> Unit) {
    Row(
        modifier = Modifier
            .height(34.dp)
            .clip(RoundedCornerShape(17.dp))
            .border(1.dp, SheetTokens.buttonBorder, RoundedCornerShape(17.dp)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Enabled only when count > 1, which matches the rule that the stepper cannot go below
        // one.
        StepperButton("−", enabled = count > 1, onDecrement)
        Text(
            count.toString(), color = SheetTokens.textPrimary, fontSize = 14.sp,
            fontWeight = FontWeight.Medium, modifier = Modifier.width(32.dp),
            textAlign = TextAlign.Center,
        )
        StepperButton("+", enabled = true, onIncrement)
    }
}

/**
 * clickable(enabled = false) ignores taps, and the label is drawn in a lighter colour so the
 * disabled state is visible.
 */
@Composable
private fun StepperButton(label: String, enabled: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size(width = 36.dp, height = 34.dp)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            label, color = if (enabled) Color(0xFF555555) else Color(0xFFC7C7CC),
            fontSize = 18.sp,
        )
    }
}

/**
 * Looks the code up in the given product list through Catalog.withCode. When a product is found,
 * ProductImage draws it. Otherwise Coil's AsyncImage loads a remote image whose path is built from
 * the product code, cropped to fill the box.
 */
@Composable
fun ProductThumb(productCode: String, name: String, products: List<Product>, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.clip(RoundedCornerShape(8.dp)).background(SheetTokens.thumb),
        contentAlignment = Alignment.TopStart,
    ) {
        // The lookup runs on every recomposition of the thumbnail. It is not remembered.
        val catItem = Catalog.withCode(products, productCode)
        if (catItem != null) {
            ProductImage(catItem, modifier = Modifier.fillMaxSize())
        } else {
            val url = "https://images.shop.example/images/p4/n/uv/${productCode}_V1.jpg"
            AsyncImage(
                model = url,
                contentDescription = name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
    }
}

/** Checkout: the bag's lines and total; placing the order empties the bag and hands the order on. */
@Composable
fun CheckoutDialog(state: DemoState, onDismiss: () -> Unit, onPlaceOrder: (Order) -> Unit) {
    // Uses the same grouping key as BagDialog, so checkout rows match the bag rows one for one.
    val t = SheetTokens
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
            DialogBar(title = "Checkout", onClose = onDismiss)
            // Grouped the same way as the bag: same product, size, source and price.
            val groups = state.bag.items.groupBy { listOf(it.productCode, it.size, it.source, it.price) }.values.toList()
            // These items carry no key, so rows are identified by position.
            LazyColumn(modifier = Modifier.weight(1f), contentPadding = PaddingValues(horizontal = 16.dp)) {
                items(groups.size) { i ->
                    val first = groups[i].first()
                    // Uses the same size filter as BagLine. Here takeUnless drops empty sizes and
                    // "all" in any case.
                    val size = first.size.takeUnless { it.isEmpty() || it.equals("all", ignoreCase = true) }
                    // The detail text joins the non-null parts with " · ". For example, size "m"
                    // with two items gives "Size M · Qty 2", and no size gives "Qty 2". The price
                    // is the sum of each item's DemoPrice.amount in the group.
                    PurchaseLineRow(
                        first.productCode, first.displayName, first.displayBrand,
                        listOfNotNull(size?.let { "Size ${it.uppercase()}" }, "Qty ${groups[i].size}").joinToString(" · "),
                        Money.format(groups[i].sumOf { DemoPrice.amount(it.price) }),
                        state.products,
                    )
                    HorizontalDivider(color = t.divider)
                }
                // The total is the last list item, so it scrolls with the lines rather than
                // staying pinned.
                item {
                    Row(Modifier.fillMaxWidth().padding(vertical = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("Total", color = t.textSecondary, fontSize = 15.sp)
                        Spacer(Modifier.weight(1f))
                        Text(Money.format(state.bag.total), color = t.textPrimary, fontSize = 19.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
            PinnedBottomBar {
                // Enabled only while the bag has items.
                PinnedButton(title = "Place order", isEnabled = state.bag.items.isNotEmpty()) {
                    // The order is placed from the bag's items before clear() runs. Swapping these
                    // two calls would read the items after the bag has been emptied.
                    val order = state.orders.place(state.bag.items)
                    state.bag.clear()
                    // onPlaceOrder gets the order only after the bag is cleared, so the caller
                    // sees an empty bag.
                    onPlaceOrder(order)
                }
            }
        }
    }
}
