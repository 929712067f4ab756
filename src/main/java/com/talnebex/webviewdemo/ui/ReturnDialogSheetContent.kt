/*
 * Draws the body of a return confirmation: a title that counts n items, a line naming the order,
 * and Cancel and Confirm buttons side by side. The class holds every input, so the composable body
 * needs no parameters. Content is an extension on ColumnScope, so it must be called inside a
 * column's content. Both buttons set the shared confirming flag to false. Confirm then passes the
 * shared state, the selected map, the submitted-id holder and the order to submit.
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
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnebex.webviewdemo.DemoState
import com.talnebex.webviewdemo.Order
import java.util.UUID

/**
 * The state holders are passed in rather than created here, so writes made by the buttons reach
 * every other reader of the same objects.
 */
internal class ReturnDialogSheetContent(
    private val n: Int,
    private val tokens: SheetTokens,
    private val order: Order,
    private val confirming: MutableState<Boolean>,
    private val selected: SnapshotStateMap<UUID, Unit>,
    private val state: DemoState,
    private val submittedReturnId: MutableState<String?>,
) {
    @Composable
    fun ColumnScope.Content() {
                // Top padding is zero while the sides get 20 dp and the bottom 24 dp, so any space
                // above the title comes from outside this column.
                Column(
                    modifier = Modifier.padding(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 24.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The singular form is chosen only when n == 1: n = 1 reads "Return 1 item?",
                    // while n = 3 reads "Return 3 items?", and so does n = 0 with "items".
                    Text(
                        text = "Return $n ${if (n == 1) "item" else "items"}?",
                        color = tokens.textPrimary,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "They'll be marked as returned on order ${order.orderId}.",
                        color = tokens.textSecondary,
                        fontSize = 15.sp,
                        lineHeight = 22.sp,
                    )
                    Spacer(modifier = Modifier.height(20.dp))
                    // Each button has weight(1f), so the two split the row's width equally once
                    // the 10 dp gap is taken out.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Cancel only sets confirming to false; the selected map and the submitted
                        // id are left as they were.
                        Button(
                            onClick = { confirming.value = false },
                            modifier = Modifier
                                .weight(1f)
                                .height(48.dp),
                            shape = RoundedCornerShape(24.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0xFFF1F1F1),
                                contentColor = tokens.textPrimary,
                            ),
                        ) {
                            Text("Cancel", fontSize = 16.sp, fontWeight = FontWeight.Medium)
                        }
                        // confirming is set to false before submit is called, so that change is
                        // already made whatever submit then does.
                        Button(
                            onClick = {
                                confirming.value = false
                                submit(state, selected, submittedReturnId, order)
                            },
                            modifier = Modifier
                                .weight(1f)
                                .height(48.dp),
                            shape = RoundedCornerShape(24.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = tokens.button,
                                contentColor = Color.White,
                            ),
                        ) {
                            Text("Confirm", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
    }
}
