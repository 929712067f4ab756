package com.talnebex.styler.sdk

import android.net.Uri

/**
 * A product link requested by the embedded widget, delivered to the host's
 * [TalnebexStylerListener.onOpenProductLink].
 */
class TalnebexProductLink(

    /** The link URL as received. */
    val url: String,

    /** Path segment following the last `dp` segment, if present and non-empty. */
    val productCode: String?,

    /** Last non-empty `navsrc` query parameter value, if present. */
    val navsrc: String?,

    /** True iff [url] matches the shop-more URL passed to [from]. */
    val isShopMore: Boolean
) {

    companion object {

        /**
         * Build a [TalnebexProductLink] from a raw URL and an optional shop-more URL.
         */
        fun from(url: String, shopMoreURL: String? = null): TalnebexProductLink {
            val uri = Uri.parse(url)

            val productCode = parseProductCode(uri)

            val navsrc = parseQueryValue("navsrc", uri)

            // Without a configured shop-more URL, no link counts as shop-more.
            val isShopMore = shopMoreURL?.let { configured ->
                isSameLink(uri, Uri.parse(configured))
            } ?: false

            return TalnebexProductLink(
                url = url,
                productCode = productCode,
                navsrc = navsrc,
                isShopMore = isShopMore
            )
        }

        fun parseProductCode(uri: Uri): String? {
            // Empty segments are dropped and the last "dp" wins, so "/x/dp/A/dp/B/" gives "B"; a
            // path ending in "dp" gives null.
            val pathSegments = (uri.path ?: "").split("/").filter { it.isNotEmpty() }
            val idx = pathSegments.lastIndexOf("dp")
            if (idx < 0) return null
            return pathSegments.getOrNull(idx + 1)?.takeIf { it.isNotEmpty() }
        }

        /**
         * Android throws UnsupportedOperationException for opaque URIs such as "mailto:a"; that
         * case is treated as no value.
         */
        fun parseQueryValue(name: String, uri: Uri): String? = try {
            uri.getQueryParameters(name).lastOrNull()?.takeIf { it.isNotEmpty() }
        } catch (_: UnsupportedOperationException) {
            null
        }

        /**
         * Compares scheme and host case-insensitively, then port, path ignoring a trailing
         * slash, and the set of query name/value pairs.
         */
        fun isSameLink(a: Uri, b: Uri): Boolean {
            // Identical strings match without parsing any further.
            if (a.toString() == b.toString()) return true
            if (!a.scheme.equals(b.scheme, ignoreCase = true)) return false
            if (!a.host.equals(b.host, ignoreCase = true)) return false
            if (a.port != b.port) return false
            if (normalizedPath(a) != normalizedPath(b)) return false
            return queryPairs(a) == queryPairs(b)
        }

        private fun normalizedPath(uri: Uri): String {
            val path = uri.path ?: ""
            // The length check keeps a bare "/" as is; "/a/" and "/a" compare equal, but "/" and
            // "" do not.
            return if (path.length > 1 && path.endsWith("/")) path.dropLast(1) else path
        }

        /**
         * As a set, order and repeats are ignored: "a=1&b=2" equals "b=2&a=1&a=1". Opaque URIs
         * give an empty set, so their queries always match.
         */
        private fun queryPairs(uri: Uri): Set<String> = try {
            uri.queryParameterNames
                .flatMap { name -> uri.getQueryParameters(name).map { "$name=$it" } }
                .toSet()
        } catch (_: UnsupportedOperationException) {
            emptySet()
        }
    }
}
