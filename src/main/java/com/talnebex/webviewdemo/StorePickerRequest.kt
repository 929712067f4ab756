/*
 * Wraps one Compose-observable flag that starts false.
 */
package com.talnebex.webviewdemo

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class StorePickerRequest {
    var requested by mutableStateOf(false)
}
