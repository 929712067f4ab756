package com.talnebex.webviewdemo.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Account surface palette.
 */
internal object AccountTokens {
    /**
     * Colors are packed as 0xAARRGGBB; a leading FF means fully opaque.
     */
    val TextPrimary = Color(0xFF111114)
    val TextSecondary = Color(0xFF77777D)
    val TextTertiary = Color(0xFF99999F)
    val StatLabel = Color(0xFF96969D)
    val StatusText = Color(0xFF8B8B91)

    val Surface = Color(0xFFF7F7F9)
    val SurfaceSoft = Color(0xFFF5F5F7)
    /**
     * The top byte is alpha: 0x09 is 9/255, about 3.5% opacity, so this only faintly tints what
     * lies beneath.
     */
    val SurfaceEdge = Color(0x09111111)
    val Border = Color(0xFFE9E9EC)
    val BorderSoft = Color(0xFFDDDDE3)
    val Divider = Color(0xFFE5E5E8)
    val Chevron = Color(0xFFC6C6CC)

    val Success = Color(0xFF20C76A)
    val Idle = Color(0xFFAAAAB1)
    val Error = Color(0xFFD70015)
    val Link = Color(0xFF0A66FF)

    val RadiusCard = 24.dp
    val RadiusIcon = 14.dp
}
