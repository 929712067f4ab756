package com.talnebex.webviewdemo

import android.content.Context
import android.net.Uri
import androidx.compose.ui.graphics.Color
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

object DemoData {

    /** Where the demo payload is downloaded from, as configured for the active environment. */
    val REMOTE_URL: String
        get() = EnvironmentStore.get(appContext).dataURL

    enum class Source(val label: String) { CACHE("downloaded copy"), NONE("none yet") }

    var rawJSON: String? = null; private set
    var version: String? = null; private set
    var source: Source = Source.NONE; private set

    private var products: List<Product> = listOf()
    private var pages: DemoPages? = null

    val hasData: Boolean get() = products.isNotEmpty()

    internal var tenant: DemoTenant = DemoTenants.named("revolve")
        private set
    val storefrontURL: String? get() = pages?.storefront

    /** The editorial/branded landing page for the active tenant (`/<slug>/`). */
    val editorialURL: String get() = "$SHARE_LANDING_ORIGIN/${tenant.landingSlug}/"

    /** Origin of the styler landing pages. */
    const val SHARE_LANDING_ORIGIN = "https://styler.shop.example"

    /**
     * Derived product-image URL for a product code, as provided by the active tenant's capabilities.
     */
    fun derivedImageURL(code: String): String? = tenant.capabilities.imageURLForCode(code)

    /** Last-modified time of the active tenant's cache file, or null when there is none. */
    fun cacheDate(context: Context): Long? {
        val f = cacheFile(context); return if (f.exists()) f.lastModified() else null
    }

    /**
     * Set as a side effect of cacheFile and refresh; reading REMOTE_URL before either has run
     * throws, because this is not yet initialized.
     */
    internal lateinit var appContext: Context

    private fun cacheFile(context: Context): File {
        // Captured here so that REMOTE_URL works once any cache operation has run.
        appContext = context.applicationContext
        return File(
            appContext.filesDir,
            "styler-app-data.${EnvironmentStore.get(appContext).tenantID}.json",
        )
    }

    /** Delete a specific tenant's downloaded cache file by id. Failures are ignored. */
    fun discardTenantCache(context: Context, tenantId: String) {
        val applicationContext = context.applicationContext
        // Deletes only the file; the in-memory state stays as it is, even when the id is the
        // active tenant's.
        runCatching { File(applicationContext.filesDir, "styler-app-data.$tenantId.json").delete() }
    }

    /** Drop the active tenant's downloaded cache and reset the in-memory state to empty/none-yet. */
    fun discardCache(context: Context) {
        runCatching { cacheFile(context).delete() }
        source = Source.NONE; rawJSON = null; version = null
        products = listOf(); pages = null
    }

    /** Load the downloaded cache of the active tenant, if present. Resolves the active tenant first. */
    fun load(context: Context): List<Product> {
        val file = cacheFile(context)
        // The tenant is refreshed even when no cache exists, so image and PDP URL derivation
        // follows the stored environment.
        tenant = EnvironmentStore.get(context.applicationContext).tenant()
        val cached = if (file.exists()) runCatching { file.readText() }.getOrNull() else null
        val decoded = cached?.let { decode(it) }
        if (decoded != null) {
            source = Source.CACHE; rawJSON = cached
            products = decoded.first; pages = decoded.second
        } else { source = Source.NONE; rawJSON = null; version = null; products = listOf(); pages = null }
        return products
    }

    /** Download the latest payload from [REMOTE_URL] and cache it. On any failure (network, HTTP error, invalid data) the cache file is left untouched and the error is thrown. */
    suspend fun refresh(context: Context) = withContext(Dispatchers.IO) {
        // Must run before REMOTE_URL is read on the next line.
        appContext = context.applicationContext
        val url = URL(REMOTE_URL)
        val connection = (url.openConnection() as HttpURLConnection).apply {
            connectTimeout = 20_000; readTimeout = 20_000; useCaches = false; requestMethod = "GET"
        }
        val body = try {
            val code = connection.responseCode
            // Any status other than 200, including other 2xx codes, is an error, and the body is
            // not read.
            if (code != 200) throw DemoDataException("Server returned HTTP $code.")
            connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
        // The decoded result is only used to validate the body here.
        decode(body) ?: throw DemoDataException("The file downloaded but isn't valid demo data.")
        // Only valid data is written to the cache.
        cacheFile(context).writeText(body)
        rawJSON = body; source = Source.CACHE
    }

    private fun decode(text: String): Pair<List<Product>, DemoPages?>? {
        // Any parse error, including a missing products array or a product without name, brand or
        // price, yields null.
        return try {
            val root = JSONObject(text)
            // An empty array decodes successfully but leaves hasData false.
            val products = root.getJSONArray("products").let { array -> (0 until array.length()).map { product(array.getJSONObject(it)) } }
            val pages = root.optJSONObject("pages")?.run {
                DemoPages(storefront = optString("storefront").ifEmpty { null }, editorial = optString("editorial").ifEmpty { null })
            }
            // Set only once the products and pages decode, so a rejected payload keeps the version.
            version = root.optString("version").ifEmpty { null }
            products to pages
        } catch (e: Exception) { println("⚠️ demo data decode failed: ${e.message}"); null }
    }

    /** Decodes one product entry; `name`, `brand` and `price` are required, everything else is optional. */
    @Throws(JSONException::class)
    private fun product(p: JSONObject): Product {
        // RGB components in 0 to 1; a missing array or component falls back to 0.9 each.
        val c = p.optJSONArray("color")
        // Absent variants → empty list.
        val variantsArr = p.optJSONArray("variants")
        // The forced unwraps inside are reached only when the array exists, because a null array
        // gives an empty range.
        val variants = (0 until (variantsArr?.length() ?: 0)).map { vi ->
            val v = variantsArr!!.getJSONObject(vi)
            val imgArr = v.optJSONArray("images")
            ProductVariant(
                productCode = v.optString("productCode"),
                colorLabel = v.optString("color"),
                hasLook = v.optBoolean("hasLook", false),
                images = (0 until (imgArr?.length() ?: 0)).map { ii -> imgArr!!.getString(ii) },
            )
        }
        return Product(
            name = p.getString("name"), brand = p.getString("brand"), price = p.getString("price"),
            category = ProductCategory.fromJson(p.optString("category", "dresses")),
            colorTag = Color(c?.optDouble(0, 0.9)?.toFloat() ?: 0.9f, c?.optDouble(1, 0.9)?.toFloat() ?: 0.9f, c?.optDouble(2, 0.9)?.toFloat() ?: 0.9f),
            isFavorite = p.optBoolean("isFavorite", false), productCode = p.optString("productCode").ifEmpty { null },
            hasLook = p.optBoolean("hasLook", false), imageURLString = p.optString("imageURL").ifEmpty { null },
            pdpURLString = p.optString("pdpURL").ifEmpty { null },
            variants = variants,
        )
    }

    /**
     * Plain link taps (nil `navsrc`) whose host, ignoring a leading `www.`, differs from the storefront's host count as external.
     */
    fun isExternalLink(url: String, navsrc: String?): Boolean {
        // Navigations tagged with a navsrc are never external.
        if (navsrc != null) return false
        // An unparsable URL, a missing storefront or a host-less storefront counts as internal.
        val host = runCatching { Uri.parse(url).host }.getOrNull()?.lowercase() ?: return false
        val storefront = storefrontURL ?: return false
        val base = runCatching { Uri.parse(storefront).host }.getOrNull()?.lowercase() ?: return false
        fun bare(s: String) = s.removePrefix("www.")
        return bare(host) != bare(base)
    }

    /** Landing product page for a code, when the active tenant derives PDP URLs; otherwise null. */
    fun pageURLForProductCode(code: String): String? =
        if (tenant.capabilities.derivesPDPURL) "$SHARE_LANDING_ORIGIN/${tenant.landingSlug}/p/$code" else null

    class DemoDataException(message: String) : Exception(message)
}
