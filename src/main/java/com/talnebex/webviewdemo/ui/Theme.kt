package com.talnebex.webviewdemo.ui

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

/** Text styles shared by the demo's own screens. */
internal object Theme {
    /** A plain style at [size] sp, which follows the user's font scale. */
    fun scaledFont(size: Float): TextStyle = TextStyle(fontSize = size.sp)
}
