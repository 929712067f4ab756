package com.talnebex.webviewdemo.ui

/** One cell in the stats row; [onClick] is optional. */
data class AccountStat(
    val value: Int,
    val label: String,
    val onClick: (() -> Unit)? = null,
)
