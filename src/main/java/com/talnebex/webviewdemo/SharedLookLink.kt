/*
 * Parsed share link; productCode is null when neither the query nor the path supplies one.
 */
package com.talnebex.webviewdemo

data class SharedLookLink(val lookId: String, val productCode: String?)
