package com.talnebex.webviewdemo

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.ui.graphics.vector.ImageVector

/** The demo's tabs: the shop and the account hub. */
enum class DemoTab(val label: String, val icon: ImageVector) {
    /**
     * Declaration order sets each tab's ordinal and its place in entries.
     */
    SHOP("Shop", Icons.Filled.Storefront),
    ACCOUNT("Account", Icons.Filled.Person),
}
