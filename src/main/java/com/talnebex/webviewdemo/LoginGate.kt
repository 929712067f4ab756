package com.talnebex.webviewdemo

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Hardcoded login gate; a successful pass is persisted in prefs.
 */
object LoginGate {
    private const val USERNAME = "demo-user"
    private const val PASSWORD = "PASSWORD_PLACEHOLDER"

    /**
     * Stays false until restore or a successful tryPass.
     */
    var passed by mutableStateOf(false)
        private set

    /** Restore the session from prefs (call once on launch). */
    fun restore(context: Context) {
        passed = context.getSharedPreferences("login_gate", Context.MODE_PRIVATE)
            .getBoolean("passed", false)
    }

    /** Validate credentials and persist the pass. True on success. */
    fun tryPass(context: Context, username: String, password: String): Boolean {
        // Only the username is trimmed; the password must match exactly.
        val ok = username.trim() == USERNAME && password == PASSWORD
        if (ok) {
            // apply writes asynchronously, while passed flips in memory at once.
            context.getSharedPreferences("login_gate", Context.MODE_PRIVATE)
                .edit().putBoolean("passed", true).apply()
            passed = true
        }
        return ok
    }
}
