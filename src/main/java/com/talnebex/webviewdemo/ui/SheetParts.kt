/*
 * Shared building blocks of the bag, checkout, orders and returns sheets: a palette, a dialog top
 * bar, a pinned bottom bar with its pill button, a success header, an order summary and purchase
 * line rows. PurchaseLineRow is the common row; OrderLineRow and ReturnLineRow feed it the line's
 * product code, name, detail text from lineDetail and formatted total, and differ only in the
 * trailing action and tap behaviour. Each function draws only from its arguments and SheetTokens;
 * ReturnLineRow keeps no selection of its own and reads and changes the caller's map.
 */
package com.talnebex.webviewdemo.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnebex.webviewdemo.Money
import com.talnebex.webviewdemo.Order
import com.talnebex.webviewdemo.OrderLine
import com.talnebex.webviewdemo.Product
import com.talnebex.webviewdemo.R
import java.util.Date
import java.util.UUID

/** Palette of the bag, checkout, orders and returns sheets and the product page. */
internal object SheetTokens {
    /**
     * The composables below read these values at each use; OrderSummary takes the object as a
     * parameter but reads the same fields.
     */
    val textPrimary = Color(0xFF111114)
    val textSecondary = Color(0xFF6E6E73)
    val textTertiary = Color(0xFF99999F)
    val divider = Color(0xFFEDEDF0)
    val cardBorder = Color(0xFFE9E9EC)
    val thumb = Color(0xFFF2F2F4)
    val button = Color(0xFF111111)
    val buttonBorder = Color(0xFFDDDDDD)
}

/** Top bar of a full-screen dialog: close at the start, centred title, optional action at the end. */
@Composable
internal fun DialogBar(title: String, onClose: () -> Unit, action: (@Composable () -> Unit)? = null) {
    // The Box stacks its children, so the title is centred on the whole bar width, not between the
    // two buttons.
    Box(Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 4.dp)) {
        IconButton(onClick = onClose, modifier = Modifier.align(Alignment.CenterStart)) {
            Icon(Icons.Outlined.Close, "Close", tint = SheetTokens.textPrimary)
        }
        Text(
            title, modifier = Modifier.align(Alignment.Center),
            color = SheetTokens.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold,
        )
        // Without an action the end of the bar stays empty.
        if (action != null) Box(Modifier.align(Alignment.CenterEnd)) { action() }
    }
}

@Composable
internal fun DialogTextAction(text: String, color: Color, onClick: () -> Unit) {
    TextButton(onClick = onClick) {
        Text(text, color = color, fontSize = 15.sp, fontWeight = FontWeight.Medium)
    }
}

/** White bar with a top shadow that holds a dialog's main action below its content. */
@Composable
internal fun PinnedBottomBar(content: @Composable ColumnScope.() -> Unit) {
    // The shadow is applied before the white background, so it draws around the filled bar; the
    // content lays out inside the padded column.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(12.dp, ambientColor = Color(0x14000000), spotColor = Color(0x14000000))
            .background(Color.White)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        content = content,
    )
}

/** Full-width dark pill button; disabled it turns light grey. */
@Composable
internal fun PrimaryPill(enabled: Boolean = true, onClick: () -> Unit, content: @Composable RowScope.() -> Unit) {
    // The disabled colours replace the dark fill whenever enabled is false.
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.fillMaxWidth().height(54.dp),
        shape = RoundedCornerShape(27.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = SheetTokens.button,
            disabledContainerColor = Color(0xFFD8D8D8),
            contentColor = Color.White,
            disabledContentColor = Color.White,
        ),
        contentPadding = PaddingValues(horizontal = 22.dp),
        content = content,
    )
}

/** The pinned bar's button: optional leading icon, title, or a spinner while in progress. */
@Composable
internal fun PinnedButton(
    title: String,
    isProgress: Boolean = false,
    isEnabled: Boolean = true,
    icon: Int? = null,
    onClick: () -> Unit,
) {
    // Disabled while in progress, so taps during the spinner do nothing.
    PrimaryPill(enabled = isEnabled && !isProgress, onClick = onClick) {
        if (isProgress) {
            // The spinner replaces both the icon and the title.
            CircularProgressIndicator(Modifier.size(22.dp), color = Color.White, strokeWidth = 2.dp)
        } else {
            if (icon != null) {
                // icon is a drawable resource id; when it is null only the title is drawn.
                Icon(painterResource(icon), contentDescription = null, modifier = Modifier.size(20.dp))
                Spacer(Modifier.width(8.dp))
            }
            Text(title, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

@Composable
internal fun SuccessHeader(title: String, subtitle: String) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 40.dp, bottom = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Decorative image with no content description, so screen readers skip it.
        Image(painterResource(R.drawable.ill_success), contentDescription = null, modifier = Modifier.size(160.dp, 126.dp))
        Spacer(Modifier.height(24.dp))
        Text(
            title, color = SheetTokens.textPrimary, fontSize = 24.sp,
            fontWeight = FontWeight.SemiBold, letterSpacing = (-0.6).sp,
        )
        Spacer(Modifier.height(8.dp))
        Text(subtitle, color = SheetTokens.textSecondary, fontSize = 15.sp, textAlign = TextAlign.Center)
    }
}

/** Order header: date and status, then line count and total. */
@Composable
internal fun OrderSummary(order: Order, t: SheetTokens) {
    Column(Modifier.fillMaxWidth().padding(top = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Placed " + dateFormatter.format(Date(order.placedAt)),
                color = t.textSecondary, fontSize = 14.sp, modifier = Modifier.weight(1f),
            )
            StatusChip(order.status)
        }
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Counts lines, not quantities: 1 gives "1 item", 0 or 3 give "items".
            Text("${order.lines.size} ${if (order.lines.size == 1) "item" else "items"}", color = t.textSecondary, fontSize = 14.sp)
            Spacer(Modifier.weight(1f))
            // The order's stored total, not a sum of the lines.
            Text(Money.format(order.total), color = t.textPrimary, fontSize = 19.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(16.dp))
        HorizontalDivider(color = t.divider)
    }
}

/** "Size M · Qty 2"; an empty or "all" size is left out. */
private fun lineDetail(line: OrderLine): String {
    // A size "m" with quantity 2 gives "Size M · Qty 2"; "All" or an empty size gives just "Qty
    // 2".
    val size = line.size.takeUnless { it.isEmpty() || it.equals("all", ignoreCase = true) }
    return listOfNotNull(size?.let { "Size ${it.uppercase()}" }, "Qty ${line.quantity}").joinToString(" · ")
}

/** One line of an order's details; a returned line carries the Returned chip. */
@Composable
internal fun OrderLineRow(line: OrderLine, order: Order, products: List<Product>) {
    // The brand is passed as null, so no brand line appears.
    PurchaseLineRow(
        line.productCode, line.displayName, null, lineDetail(line), Money.format(line.lineTotal), products,
        lineActions = if (line.id in order.returnedLineIds) { { StatusChip(OrderStatus.RETURNED) } } else null,
    )
}

/** A returnable line: tapping it toggles it in [selected]. */
@Composable
internal fun ReturnLineRow(line: OrderLine, selected: SnapshotStateMap<UUID, Unit>, products: List<Product>) {
    // Selection is key membership in the map; its Unit values carry nothing.
    val isSelected = line.id in selected
    PurchaseLineRow(
        line.productCode, line.displayName, null, lineDetail(line), Money.format(line.lineTotal), products,
        onToggle = OrderLineToggle(isSelected, selected, line),
        lineActions = { SelectMarkContent(isSelected)() },
    )
}

/**
 * A purchased (or about to be purchased) line: thumbnail, brand, name, [detail] text, [price] and
 * optional trailing [lineActions]. With [onToggle] the whole row is tappable; [expanded] lifts the
 * two-line limit on the name.
 */
@Composable
internal fun PurchaseLineRow(
    productCode: String,
    name: String,
    brand: String?,
    detail: String,
    price: String,
    products: List<Product>,
    expanded: Boolean = false,
    onToggle: (() -> Unit)? = null,
    lineActions: (@Composable () -> Unit)? = null,
) {
    val t = SheetTokens
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onToggle != null) Modifier.clickable(onClick = onToggle) else Modifier)
            .padding(vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ProductThumb(productCode, name, products, modifier = Modifier.size(56.dp, 70.dp))
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column the width left after the thumbnail, price and actions.
        Column(modifier = Modifier.weight(1f)) {
            // A null or empty brand leaves out the brand line.
            if (!brand.isNullOrEmpty()) {
                Text(brand.uppercase(), color = t.textTertiary, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 1.5.sp)
            }
            Text(
                name, color = t.textPrimary, fontSize = 15.sp,
                maxLines = if (expanded) Int.MAX_VALUE else 2, overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(2.dp))
            Text(detail, color = t.textTertiary, fontSize = 13.sp)
        }
        Spacer(Modifier.width(8.dp))
        Text(price, color = t.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        // Without actions the price ends the row, with no trailing spacer.
        if (lineActions != null) {
            Spacer(Modifier.width(12.dp))
            lineActions()
        }
    }
}

/** Round selection mark: filled with a check when selected, an empty ring otherwise. */
@Composable
internal fun SelectMark(isSelected: Boolean) {
    // When selected the border has the same colour as the fill.
    val color = if (isSelected) SheetTokens.button else SheetTokens.buttonBorder
    Box(
        modifier = Modifier
            .size(24.dp)
            .clip(CircleShape)
            .background(if (isSelected) SheetTokens.button else Color.White)
            .border(1.5.dp, color, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // Only the selected state draws the check; otherwise the ring stays empty.
        if (isSelected) Icon(Icons.Filled.Check, "Selected", tint = Color.White, modifier = Modifier.size(16.dp))
    }
}
