/*
 * Composable body of the clear-bag confirmation: a title, an explanation and two equal-width
 * buttons in a row. It works with a shared confirmClear flag, which ClearBagButton sets to true.
 * Both buttons set the flag back to false. Only the Clear button empties state.bag, and it does so
 * before lowering the flag. Cancel never touches the bag.
 */
package com.talnebex.webviewdemo.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnebex.webviewdemo.DemoState

/**
 * The ColumnScope receiver means this can only be called inside a column's content. The layout is
 * built by its own nested Column.
 */
@Composable
internal fun ColumnScope.BagDialogSheetContent(
    state: DemoState,
    confirmClear: MutableState<Boolean>,
) {
    // Top padding is zero while the bottom gets 24 dp, so any space above the title must come from
    // the surrounding container.
    Column(
        modifier = Modifier.padding(
            start = 20.dp,
            top = 0.dp,
            end = 20.dp,
            bottom = 24.dp,
        ),
    ) {
        Text(
            text = "Clear your bag?",
            color = SheetTokens.textPrimary,
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = "All items will be removed from your bag.",
            color = SheetTokens.textSecondary,
            fontSize = 15.sp,
            lineHeight = 22.sp,
        )
        Spacer(modifier = Modifier.height(20.dp))
        // spacedBy puts 10 dp between the buttons, and each takes weight 1f, so they split the
        // rest evenly. For example, a 360 dp sheet minus 40 dp of side padding leaves a 320 dp
        // row, giving 155 dp per button.
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Cancel only lowers the flag, leaving every item in the bag.
            Button(
                onClick = { confirmClear.value = false },
                modifier = Modifier.weight(1f).height(48.dp),
                shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFFF1F1F1),
                    contentColor = SheetTokens.textPrimary,
                ),
                content = { Text("Cancel") },
            )
            // Empties the bag first, then hides the sheet by resetting the flag the bag's Clear
            // action set.
            Button(
                onClick = {
                    state.bag.clear()
                    confirmClear.value = false
                },
                modifier = Modifier.weight(1f).height(48.dp),
                shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = SheetTokens.button,
                    contentColor = Color.White,
                ),
                content = { Text("Clear") },
            )
        }
    }
}
