/*
 * Value type holding a release code, name and size; equality compares all three.
 */
package com.talnebex.webviewdemo

data class AppRelease(
    val code: Long,
    val name: String,
    val size: Long,
)
