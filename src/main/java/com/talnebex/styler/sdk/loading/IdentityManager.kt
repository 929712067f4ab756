package com.talnebex.styler.sdk.loading

import android.content.Context
import java.util.UUID

/** The browser identity the widget and the tracking share: made once, kept in the SDK's preferences. */
internal object IdentityManager {

    private const val PREFS_NAME = "com.talnebex.styler.sdk"
    private const val KEY_CLIENT_BROWSER_ID = "clientBrowserId"

    @Synchronized
    fun clientBrowserId(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.getString(KEY_CLIENT_BROWSER_ID, null)?.let { return it }
        return UUID.randomUUID().toString().also { prefs.edit().putString(KEY_CLIENT_BROWSER_ID, it).apply() }
    }
}
