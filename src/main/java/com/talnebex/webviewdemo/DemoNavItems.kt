/*
 * Draws one bottom-navigation item per DemoTab entry. All items share the single MutableState, so
 * tapping an item writes its tab there, and that value then decides which item is shown as
 * selected and which label is drawn semi-bold. The Account item also shows a red badge, and gets a
 * longer content description, while Updater.state is Available.
 */
package com.talnebex.webviewdemo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/** The bottom-nav items, one per [DemoTab], placed in the NavigationBar's RowScope. */
@Composable
fun RowScope.DemoNavItems(tab: MutableState<DemoTab>) {
    // Items appear in the order the DemoTab entries are declared.
    DemoTab.entries.forEach { t ->
        val selected = tab.value == t
        // The badge needs both conditions, so other tabs never show it and Account shows it only
        // for the Available state.
        val showUpdate = t == DemoTab.ACCOUNT && Updater.state is UpdateState.Available
        // The label re-reads tab.value instead of using selected, but both give the same result.
        NavigationBarItem(
            selected = selected,
            onClick = { tab.value = t },
            icon = {
                BadgedBox(
                    badge = {
                        if (showUpdate) Badge(containerColor = Color(0xFFFF3B30))
                    },
                ) { Icon(t.icon, contentDescription = if (showUpdate) "${t.label}, update available" else t.label) }
            },
            label = {
                Text(
                    t.label,
                    fontWeight = if (tab.value == t) FontWeight.SemiBold else FontWeight.Medium,
                )
            },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = Color(0xFF111114),
                selectedTextColor = Color(0xFF111114),
                indicatorColor = Color(0xFFEBDDFF),
                unselectedIconColor = Color(0xFF7C7C82),
                unselectedTextColor = Color(0xFF7C7C82),
            ),
        )
    }
}
