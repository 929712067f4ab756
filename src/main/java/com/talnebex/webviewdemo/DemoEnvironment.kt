/*
 * Describes a demo environment whose loader template may hold a {host} placeholder.
 */
package com.talnebex.webviewdemo

data class DemoEnvironment(val loaderTemplate: String, val dataApiURL: String, val storeId: String, val storeKey: String) {
    val needsLocalHost: Boolean get() = loaderTemplate.contains("{host}")
    fun loaderURL(localHost: String): String {
        val host = localHost.trim()
        // Replaces every occurrence; a template without one comes back unchanged.
        return loaderTemplate.replace("{host}", host)
    }
}
