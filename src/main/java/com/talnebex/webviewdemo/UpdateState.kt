/*
 * States an app-update check can be in: disabled, checking, up to date, available or failed.
 */
package com.talnebex.webviewdemo

sealed interface UpdateState {
    data object Disabled : UpdateState
    data object Checking : UpdateState
    data class UpToDate(val release: AppRelease) : UpdateState
    data class Available(
        val release: AppRelease,
        val busy: Boolean = false,
        val error: String? = null,
    ) : UpdateState
    data object Failed : UpdateState
}
