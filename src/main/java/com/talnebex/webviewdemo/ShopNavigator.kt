/*
 * Keeps a Compose-observable stack of opened products, plus an observable pending product code.
 */
package com.talnebex.webviewdemo

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class ShopNavigator {
    val path = mutableStateListOf<Product>()
    var pendingAutoOpenCode by mutableStateOf<String?>(null)

    fun push(product: Product) {
        path.add(product)
    }

    /**
     * Truncates the stack to its first index entries; popTo(0) clears it, and an index at or above
     * size changes nothing.
     */
    fun popTo(index: Int) {
        while (path.size > index) {
            path.removeAt(path.lastIndex)
        }
    }
}
