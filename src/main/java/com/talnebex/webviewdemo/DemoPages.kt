package com.talnebex.webviewdemo

/** Page URLs from the payload's `pages` block. */
data class DemoPages(val storefront: String?, val editorial: String?)
