package com.talnebex.webviewdemo

import androidx.compose.runtime.mutableStateMapOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Screens which products belong to a product-scoped look: a product counts as having a look when the
 * data file seeds it so, or when the backend's look resolver returns its product code.
 *
 * Keeps the backend's answer per product code.
 */
class LookResolver(private val env: EnvironmentStore) {

    /**
     * Compose state, so a recomposition that read hasLook reruns once resolve stores a verdict. A
     * missing key means no verdict yet.
     */
    private val resolved = mutableStateMapOf<String, Boolean>()

    /** Whether a product belongs to a known outfit - by the data file's seed, or the resolver's verdict. */
    fun hasLook(product: Product): Boolean =
        product.hasLook || (product.productCode?.let { resolved[it] } ?: false)

    /** Asks the backend about the products that have a product code, then stores the verdict for each. */
    suspend fun resolve(products: List<Product>) {
        // Without a resolver capability, no request is made and the map stays as it is.
        val lookResolve = env.capabilities.lookResolve ?: return
        val codes = products.mapNotNull { it.productCode }
        // Products without a product code are left out, so with no codes there is nothing to ask.
        if (codes.isEmpty()) return

        // A failure or a non-200 response yields null; the data file's seeds then stay in effect.
        val resolvedCodes = withContext(Dispatchers.IO) {
            runCatching {
                val connection = URL(lookResolve.url).openConnection() as HttpURLConnection
                try {
                    connection.connectTimeout = 15_000
                    connection.readTimeout = 15_000
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.setRequestProperty("Accept", "application/json, text/javascript, */*; q=0.01")
                    connection.setRequestProperty("X-Requested-With", "XMLHttpRequest")
                    connection.setRequestProperty("Origin", lookResolve.origin)

                    val payload = JSONObject()
                        .put("type", "PLP")
                        .put("codes", JSONArray(codes))
                    // Body for codes A and B: {"type":"PLP","codes":["A","B"]}.
                    connection.outputStream.use { it.write(payload.toString().toByteArray(Charsets.UTF_8)) }

                    // This early return still runs the finally block, so the connection is
                    // disconnected.
                    if (connection.responseCode != 200) return@runCatching null

                    val body = connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                    // A body that is not a JSON array throws here, and runCatching turns that into
                    // null.
                    val array = JSONArray(body)
                    (0 until array.length())
                        .mapNotNull { array.optJSONObject(it)?.optString("productCode") }
                        .filter { it.isNotEmpty() }
                        .toSet()
                } finally {
                    connection.disconnect()
                }
            }.getOrNull()
        }

        if (resolvedCodes == null) {
            println("⭐️ LookResolver: resolve failed, using the data file's seeds")
            return
        }
        // Every code that was sent gets a verdict, false when it is absent from the answer. A
        // false verdict never hides a seeded look, since hasLook ORs the two.
        codes.forEach { code -> resolved[code] = code in resolvedCodes }
    }
}
