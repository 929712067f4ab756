/*
 * Defines three order states, each carrying its display text and an opaque ARGB background and
 * foreground color pair for drawing it.
 */
package com.talnebex.webviewdemo.ui

import androidx.compose.ui.graphics.Color

/**
 * Order status with its display label and background/foreground colors.
 */
enum class OrderStatus(
    val label: String,
    val background: Color,
    val foreground: Color,
) {
    PLACED(
        label = "Placed",
        background = Color(0xFFEEF8F1),
        foreground = Color(0xFF1F8A4C),
    ),
    /**
     * Uses colors distinct from RETURNED, so a partial return never looks like a full one.
     */
    PARTIALLY_RETURNED(
        label = "Partially returned",
        background = Color(0xFFFFF4E5),
        foreground = Color(0xFFB26A00),
    ),
    RETURNED(
        label = "Returned",
        background = Color(0xFFF2F2F4),
        foreground = Color(0xFF6E6E73),
    ),
}
