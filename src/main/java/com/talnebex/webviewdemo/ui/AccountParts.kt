/*
 * Builds the account screen's pieces in Compose: a hero card with a monogram avatar, sign-in
 * status and a row of stats, a bordered menu card that holds tappable rows, and a footer that
 * turns an UpdateState into one status line. All of them draw from the shared AccountTokens colors
 * and radii. The only state is the pulse animation inside UpdateLine; every action goes back to
 * the caller through callbacks such as onSwitch, onCheck, onInstall and each stat's onClick.
 * AccountAppFooter chooses the arguments for the private UpdateLine, which draws a dot, text and
 * an optional underlined link inside one pill-shaped tap target.
 */
package com.talnebex.webviewdemo.ui

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talnebex.webviewdemo.AppRelease
import com.talnebex.webviewdemo.UpdateState

/** Design tokens local to the account screen. */
private object AccountTokens {
    /**
     * Colors for the account composables only. The private object keeps them from leaking into
     * other screens.
     */
    val textPrimary = Color(0xFF0A0B0D)
    val textSecondary = Color(0xFF6E727B)
    val textTertiary = Color(0xFF8C929C)
    val statLabel = Color(0xFF7B7F89)
    val surface = Color.White
    val surfaceSoft = Color.White
    val surfaceEdge = Color(0xFFE8EAEE)
    val border = Color(0xFFEAECEF)
    val borderSoft = Color(0xFFE5E7EB)
    val divider = Color(0xFFEFF1F3)
    val statusText = Color(0xFF50555D)
    val chevron = Color(0xFFA8AEB8)
    val idle = Color(0xFFB5BAC3)
    val success = Color(0xFF31C48D)
    val link = Color(0xFF5B616B)
    val error = Color(0xFFB8312F)

    /**
     * AccountHero and AccountMenu both clip and border with radiusCard, so the two cards get the
     * same corner shape.
     */
    val radiusCard = 22.dp
    val radiusIcon = 15.dp
}

// ─── Hero ──────────────────────────────────────────────────────────────────

@Composable
fun AccountHero(
    name: String,
    signedIn: Boolean,
    stats: List<AccountStat>,
    onSwitch: () -> Unit,
) {
    // Clip comes before background and border, and all three use the same rounded shape, so the
    // white fill stays inside the curved border. Padding comes last, so it insets the content
    // inside that border.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AccountTokens.radiusCard))
            .background(AccountTokens.surface)
            .border(1.dp, AccountTokens.surfaceEdge, RoundedCornerShape(AccountTokens.radiusCard))
            .padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 18.dp),
    ) {
        // Eyebrow + switch-account pill
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) takes up all leftover width, which pushes the "Switch account" pill to
            // the end of the row.
            Text(
                "ACME STUDIO",
                modifier = Modifier.weight(1f),
                color = AccountTokens.textSecondary,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 2.2.sp,
            )
            // Clipping before clickable keeps the ripple inside the circle shape. Because padding
            // comes after clickable, the padded area is part of the tap target.
            Text(
                "Switch account",
                modifier = Modifier
                    .clip(CircleShape)
                    .background(Color.White)
                    .border(1.dp, AccountTokens.borderSoft, CircleShape)
                    .clickable(onClick = onSwitch)
                    .padding(horizontal = 14.dp, vertical = 8.dp),
                color = AccountTokens.textPrimary,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }

        Spacer(Modifier.height(20.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            // Avatar circle. It shows one uppercase letter made by monogram from the name.
            Box(
                Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(Color(0xFF0F0F12)),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    monogram(name),
                    color = Color.White,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            Spacer(Modifier.width(18.dp))
            Column {
                Text(
                    name,
                    color = AccountTokens.textPrimary,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = (-0.4).sp,
                    lineHeight = 30.sp,
                )
                Spacer(Modifier.height(6.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The status dot and the label both follow signedIn: green with "Signed in",
                    // or the idle gray with "Guest session".
                    Box(
                        Modifier
                            .size(8.dp)
                            .clip(CircleShape)
                            .background(if (signedIn) AccountTokens.success else AccountTokens.idle),
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        if (signedIn) "Signed in" else "Guest session",
                        color = AccountTokens.statusText,
                        fontSize = 14.sp,
                    )
                }
            }
        }

        Spacer(Modifier.height(20.dp))
        HorizontalDivider(color = AccountTokens.divider)
        Spacer(Modifier.height(16.dp))

        Row(verticalAlignment = Alignment.Top) {
            // weight(1f) on each column gives every stat an equal share of the width, so three
            // stats each take a third. An empty list draws an empty row. tapModifier is added only
            // when onClick is non-null, so stats that can't be tapped get no ripple and no click
            // semantics.
            stats.forEach { stat ->
                val tapModifier = if (stat.onClick != null) Modifier.clickable(onClick = stat.onClick) else Modifier
                // The rounded clip comes before the optional clickable, so the press ripple shows
                // with 12dp corners.
                Column(
                    Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(12.dp))
                        .then(tapModifier)
                        .padding(vertical = 4.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Uses value.toString(), so the value prints in its default string form. The
                    // label below is uppercased for display.
                    Text(
                        stat.value.toString(),
                        color = AccountTokens.textPrimary,
                        fontSize = 26.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = (-0.3).sp,
                        lineHeight = 32.sp,
                    )
                    Spacer(Modifier.height(2.dp))
                    Text(
                        stat.label.uppercase(),
                        color = AccountTokens.statLabel,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold,
                        letterSpacing = 1.4.sp,
                    )
                }
            }
        }
    }
}

// ─── Menu ──────────────────────────────────────────────────────────────────

/** One visual card grouping; its rows come from the [content] slot. */
@Composable
fun AccountMenu(content: @Composable () -> Unit) {
    // Only the card shell is drawn here. Spacing between rows comes from each AccountMenuRow's own
    // padding and divider flag.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AccountTokens.radiusCard))
            .background(Color.White)
            .border(1.dp, AccountTokens.border, RoundedCornerShape(AccountTokens.radiusCard)),
    ) { content() }
}

/**
 * The divider is drawn after the Row, not inside it. So it spans the full card width without the
 * row's padding, and it is not part of the click target.
 */
@Composable
fun AccountMenuRow(
    icon: ImageVector,
    title: String,
    subtitle: String,
    divider: Boolean,
    trailing: String? = null,
    onClick: () -> Unit,
) {
    // The min height of 76dp keeps rows the same height even when the text is short. clickable
    // sits before padding, so taps on the padded edges count too.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 76.dp)
            .clickable(onClick = onClick)
            .padding(start = 18.dp, top = 14.dp, end = 14.dp, bottom = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(AccountTokens.radiusIcon))
                .background(AccountTokens.surfaceSoft),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, null, Modifier.size(22.dp), tint = AccountTokens.textPrimary)
        }
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            Text(
                title,
                color = AccountTokens.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = (-0.2).sp,
                lineHeight = 22.sp,
            )
            Spacer(Modifier.height(2.dp))
            // The subtitle is kept to one line with an ellipsis, so a long subtitle can't make the
            // row taller.
            Text(
                subtitle,
                color = AccountTokens.textTertiary,
                fontSize = 13.sp,
                lineHeight = 18.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The optional trailing text sits just before the chevron. When it is null, no text or
        // spacer is drawn.
        if (trailing != null) {
            Text(trailing, color = AccountTokens.textTertiary, fontSize = 14.sp)
            Spacer(Modifier.width(2.dp))
        }
        // The auto-mirrored arrow flips in right-to-left layouts, so it always points toward the
        // row's end.
        Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, null, Modifier.size(24.dp), tint = AccountTokens.chevron)
    }
    if (divider) {
        HorizontalDivider(color = AccountTokens.border)
    }
}

/** App version line plus the current update state. */
@Composable
fun AccountAppFooter(
    version: String,
    build: String,
    update: UpdateState,
    onCheck: () -> Unit,
    onInstall: (AppRelease) -> Unit,
) {
    Column(
        Modifier.fillMaxWidth().padding(top = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Styler App", color = AccountTokens.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(3.dp))
        // An empty build drops the build part. For example, version "2.3" with build "" shows
        // "Version 2.3", and with build "41" it shows "Version 2.3 · Build 41".
        Text(
            if (build.isEmpty()) "Version $version" else "Version $version · Build $build",
            color = Color(0xFFA0A0A6),
            fontSize = 12.sp,
            letterSpacing = 0.4.sp,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(10.dp))
        // Each UpdateState maps to one line. Checking and Disabled give no tap target. UpToDate
        // and Failed both run onCheck when tapped, and only Failed shows the "Retry" link.
        // Checking, Disabled and Failed are matched as single objects, while UpToDate and
        // Available are matched by type.
        when (update) {
            UpdateState.Checking -> UpdateLine(
                dot = AccountTokens.idle,
                text = "Checking for updates…",
                onClick = null,
                pulsing = true,
            )
            is UpdateState.UpToDate -> UpdateLine(
                dot = AccountTokens.success,
                text = "You're up to date",
                onClick = onCheck,
            )
            UpdateState.Disabled -> UpdateLine(
                dot = AccountTokens.idle,
                text = "Development build · updates off",
                onClick = null,
            )
            UpdateState.Failed -> UpdateLine(
                dot = AccountTokens.idle,
                text = "Couldn't check for updates",
                onClick = onCheck,
                linkText = "Retry",
            )
            is UpdateState.Available -> {
                // While busy is true the line pulses and has no click or link, so the install
                // can't be started twice from here. Otherwise a tap passes update.release to
                // onInstall.
                UpdateLine(
                    dot = Color(0xFFFF3B30),
                    text = if (update.busy) "Downloading update…" else "New version available",
                    onClick = if (update.busy) null else ({ onInstall(update.release) }),
                    linkText = if (update.busy) null else "Install now",
                    pulsing = update.busy,
                    emphasized = true,
                )
                // A non-null error from the Available state appears under the line in the error
                // color. The other states show no error text here.
                update.error?.let {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        it,
                        color = AccountTokens.error,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}

@Composable
private fun UpdateLine(
    dot: Color,
    text: String,
    onClick: (() -> Unit)?,
    linkText: String? = null,
    pulsing: Boolean = false,
    emphasized: Boolean = false,
) {
    // The transition only exists while pulsing is true. Alpha eases from 1 down to 0.35 over 550
    // ms and then reverses, so one full fade-out and fade-in takes 1100 ms. A line that doesn't
    // pulse stays at alpha 1.
    val alpha = if (pulsing) {
        rememberInfiniteTransition("updatePulse").animateFloat(
            initialValue = 1f,
            targetValue = 0.35f,
            animationSpec = infiniteRepeatable(tween(550), RepeatMode.Reverse),
            label = "updateDot",
        ).value
    } else 1f
    // Clipping to a circle before the optional clickable gives the ripple a pill shape. A null
    // onClick leaves the line with no click handling.
    Row(
        Modifier
            .clip(CircleShape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Alpha applies to the dot only, so the text stays steady while the dot pulses.
        Box(
            Modifier
                .size(7.dp)
                .alpha(alpha)
                .clip(CircleShape)
                .background(dot),
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text,
            color = if (emphasized) AccountTokens.textPrimary else Color(0xFF8E8E94),
            fontSize = 13.sp,
            fontWeight = if (emphasized) FontWeight.SemiBold else FontWeight.Normal,
        )
        // The link text is part of the same clickable Row. It has no click handler of its own, so
        // tapping anywhere on the line runs onClick.
        if (linkText != null) {
            Spacer(Modifier.width(10.dp))
            Text(
                linkText,
                color = AccountTokens.link,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                textDecoration = TextDecoration.Underline,
            )
        }
    }
}

/**
 * Takes the first letter of the last word that isn't blank, uppercased with Kotlin's
 * locale-invariant rules. For example, "ada  lovelace " splits into ["ada", "", "lovelace", ""],
 * so the result is "L". If every piece is blank, it falls back to the whole name, so "" gives ""
 * and "  " gives " ".
 */
private fun monogram(name: String): String =
    (name.split(' ').lastOrNull { it.isNotBlank() } ?: name).take(1).uppercase()
