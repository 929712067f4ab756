package com.talnebex.webviewdemo.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.talnebex.webviewdemo.DemoState
import com.talnebex.webviewdemo.TestUser

/**
 * Picks the test user (Guest, User A, User B); the bag and the Bridge Log follow the choice.
 * Its only capture-free composable lambda is [AccountSwitcherSlots.closeIcon], so the Compose
 * compiler generates no `ComposableSingletons` class of its own for this file.
 */
@Composable
fun AccountSwitcherDialog(state: DemoState, onDismiss: () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier
                .clip(RoundedCornerShape(16.dp))
                .background(Color.White)
                .padding(horizontal = 16.dp, vertical = 8.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Switch account", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                IconButton(onClick = onDismiss, content = AccountSwitcherSlots.closeIcon)
            }
            TestUser.entries.forEach { user ->
                SelectableRow(user.label, selected = user == state.userStore.current) {
                    state.selectUser(user)
                    onDismiss()
                }
            }
        }
    }
}
