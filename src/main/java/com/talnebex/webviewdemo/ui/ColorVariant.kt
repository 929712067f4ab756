package com.talnebex.webviewdemo.ui

// A colour option of a product: its code, display label, optional image and whether a look exists for it.
internal data class ColorVariant(val code: String, val label: String, val image: String?, val hasLook: Boolean)
