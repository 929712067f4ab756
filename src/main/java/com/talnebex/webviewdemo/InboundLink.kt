package com.talnebex.webviewdemo

/** A shared look link paired with its delivery value. */
data class InboundLink(val link: SharedLookLink, val delivery: Long)
