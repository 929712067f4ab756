/*
 * Holds the demo app's store ID and store key as compile-time string constants.
 */
package com.talnebex.webviewdemo

object AppConfig {
    const val TALNEBEX_STORE_ID: String = "YOUR_STORE_ID"

    const val TALNEBEX_STORE_KEY: String = "YOUR_STORE_KEY"
}
