package com.talnebex.webviewdemo

import android.net.Uri
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Extracts the look id and product code from a share URL, following one redirect
 * when the URL itself carries no look id.
 */
object ShareLinkRouter {

    fun parse(url: String): SharedLookLink? {
        val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return null
        runCatching { uri.getQueryParameter("lookId") }.getOrNull()?.takeIf { it.isNotEmpty() }?.let { lookId ->
            val queryCode = runCatching { uri.getQueryParameter("code") }.getOrNull()?.takeIf { it.isNotEmpty() }
            // An empty code parameter counts as absent, so the path is consulted.
            return SharedLookLink(lookId = lookId, productCode = queryCode ?: productCodeFromPath(uri.path))
        }
        return null
    }

    suspend fun resolve(raw: String): SharedLookLink? {
        val input = raw.trim().ifEmpty { return null }
        val url = if (input.contains("://")) input else "https://$input"
        val direct = parse(url)
        if (direct != null) return direct
        val target = redirectTarget(url) ?: return null
        return parse(target)
    }

    // The product code is the path segment right after the last "dp" segment.
    private fun productCodeFromPath(path: String?): String? {
        // For /shop/dp/AB12/dp/CD34 the segments are shop, dp, AB12, dp, CD34, and the last "dp"
        // sits at index 3, so CD34 is returned; a trailing "dp" yields null.
        val parts = (path ?: "").split("/").filter { it.isNotEmpty() }
        val dp = parts.lastIndexOf("dp")
        return if (dp >= 0) parts.getOrNull(dp + 1) else null
    }

    private suspend fun redirectTarget(url: String): String? = withContext(Dispatchers.IO) {
        runCatching {
            val connection = (URL(url).openConnection() as HttpURLConnection).apply {
                // The Location header of the first response is read rather than followed; any
                // exception, including a 15-second timeout, becomes null.
                instanceFollowRedirects = false
                connectTimeout = 15_000
                readTimeout = 15_000
                requestMethod = "GET"
            }
            try {
                connection.getHeaderField("Location")
            } finally {
                connection.disconnect()
            }
        }.getOrNull()
    }
}
