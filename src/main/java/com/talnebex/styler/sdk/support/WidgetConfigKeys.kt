package com.talnebex.styler.sdk.support

/** Identity cookie names and widget config keys. */
internal object WidgetConfigKeys {

    /** Dev-host cookie name that carries the user id. */
    const val DEV_USER_ID_COOKIE_NAME = "userid1"

    /** Widget config key holding the store user id. */
    const val USER_ID_COOKIE_KEY = "widget_store_user_id_key"

    /** Cookie name the widget reads to recognize the browser. */
    const val CLIENT_BROWSER_ID_COOKIE = "browserID"
}
