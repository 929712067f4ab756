/*
 * Keeps the content of the bag screen's buttons as composable lambdas with a RowScope receiver, so
 * each one can fill a row-based content slot and lay its children out side by side. Every field
 * starts with a default and stays reassignable. The internal getters read the field on each call,
 * so a lambda assigned before a caller asks is what that caller gets. A lambda already returned
 * keeps its old reference.
 */
package com.talnebex.webviewdemo.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object BagScreenButtonContents {
    @JvmField
    var clearActionContent: @Composable RowScope.() -> Unit = {
        Text(
            "Clear",
            color = SheetTokens.textSecondary,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
        )
    }

    @JvmField
    var cancelContent: @Composable RowScope.() -> Unit = {
        Text("Cancel", fontWeight = FontWeight.SemiBold)
    }

    @JvmField
    var clearAllContent: @Composable RowScope.() -> Unit = {
        Text(
            "Clear all",
            fontWeight = FontWeight.SemiBold,
        )
    }

    /**
     * The text, an 8 dp gap and an 18 dp auto-mirrored arrow sit in one row. The null content
     * description leaves only the text to be announced.
     */
    @JvmField
    var exploreStylesContent: @Composable RowScope.() -> Unit = {
        Text(
            "Explore styles",
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.width(8.dp))
        Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null, modifier = Modifier.size(18.dp))
    }

    @JvmField
    var browseProductsContent: @Composable RowScope.() -> Unit = {
        Text(
            "Browse products",
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
        )
    }

    internal fun getClearActionContent(): @Composable RowScope.() -> Unit = clearActionContent

    internal fun getCancelContent(): @Composable RowScope.() -> Unit = cancelContent

    internal fun getClearAllContent(): @Composable RowScope.() -> Unit = clearAllContent

    internal fun getExploreStylesContent(): @Composable RowScope.() -> Unit = exploreStylesContent

    internal fun getBrowseProductsContent(): @Composable RowScope.() -> Unit = browseProductsContent
}
