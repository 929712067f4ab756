/*
 * Holds the selected test user as observable Compose state and saves it by enum name in the
 * private "demo" preferences, so a new instance starts with the last selection.
 */
package com.talnebex.webviewdemo

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class TestUserStore(context: Context) {

    private val prefs = context.applicationContext
        .getSharedPreferences("demo", Context.MODE_PRIVATE)

    /**
     * A missing or unrecognised stored name falls back to GUEST.
     */
    var current: TestUser by mutableStateOf(
        prefs.getString(KEY, null)?.let { name -> TestUser.entries.firstOrNull { it.name == name } }
            ?: TestUser.GUEST
    )
        private set

    fun select(user: TestUser) {
        current = user
        // apply() writes in the background.
        prefs.edit().putString(KEY, user.name).apply()
    }

    private companion object {
        const val KEY = "test.current.user"
    }
}
