/*
 * Suspends while Updater.install runs with the stored Context.
 */
package com.talnebex.webviewdemo.ui

import android.content.Context
import com.talnebex.webviewdemo.Updater

class InstallUpdateAction(private val context: Context) {
    suspend operator fun invoke() {
        Updater.install(
            context
        )
    }
}
