/*
 * Captures a snapshot of the host app and device through capture(context). Private helpers read
 * Build, PackageManager, UiModeManager and the resource configuration to get each value. fields
 * lists every value as a key and text pair, with a flag saying whether it belongs in the page
 * payload; only deviceModelSource is left out. pagePayloadJSON builds a JSON object from the
 * flagged fields in key order and returns "{}" if building it throws. When the model or the app
 * version cannot be read, those helpers log through ZLog and use empty strings instead of failing.
 */
package com.talnebex.styler.sdk

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import com.talnebex.styler.sdk.support.ZLog
import org.json.JSONObject
import java.util.Locale

data class TalnebexHostContext(
    val surface: String,
    val platform: String,
    val idiom: String,
    val osName: String,
    val osVersion: String,
    val deviceModel: String,
    val deviceModelSource: String,
    val isSimulator: Boolean,
    val appVersion: String,
    val appBuild: String,
    val appBundleId: String,
    val sdkVersion: String,
    val sdkEnvironment: String,
    val locale: String,
    val preferredLanguage: String
) {
    /**
     * value always holds text, even for "v" and "isSimulator". When inPagePayload is false, the
     * field stays in fields but is kept out of pagePayloadJSON.
     */
    data class Field(
        val key: String,
        val value: String,
        val inPagePayload: Boolean
    )

    /**
     * Built fresh on every read. The order here does not shape the payload, because
     * pagePayloadJSON sorts by key.
     */
    val fields: List<Field>
        get() = listOf(
            Field("v", PAYLOAD_VERSION.toString(), true),
            Field("surface", surface, true),
            Field("platform", platform, true),
            Field("idiom", idiom, true),
            Field("osName", osName, true),
            Field("osVersion", osVersion, true),
            Field("deviceModel", deviceModel, true),
            Field("isSimulator", isSimulator.toString(), true),
            Field("appVersion", appVersion, true),
            Field("appBuild", appBuild, true),
            Field("appBundleId", appBundleId, true),
            Field("sdkVersion", sdkVersion, true),
            Field("sdkEnvironment", sdkEnvironment, true),
            Field("locale", locale, true),
            Field("preferredLanguage", preferredLanguage, true),
            Field("deviceModelSource", deviceModelSource, false)
        )

    // "v" and "isSimulator" are written as number and boolean, the rest as strings.
    val pagePayloadJSON: String
        get() = try {
            val obj = JSONObject()
            // Sorting by key fixes the insertion order, so appBuild goes in before appBundleId,
            // and appBundleId before appVersion.
            for (field in fields.filter { it.inPagePayload }.sortedBy { it.key }) {
                when (field.key) {
                    "v" -> obj.put(field.key, PAYLOAD_VERSION)
                    "isSimulator" -> obj.put(field.key, isSimulator)
                    else -> obj.put(field.key, field.value)
                }
            }
            obj.toString()
        } catch (e: Exception) {
            // Any exception thrown by put or toString ends here, so callers get an empty object
            // and never an exception.
            ZLog.error { "TalnebexHostContext: page payload could not be serialized: ${e.message}" }
            "{}"
        }

    companion object {
        private const val TABLET_SMALLEST_WIDTH_DP = 600

        fun capture(context: Context): TalnebexHostContext {
            // Falls back to the given context when applicationContext is null.
            val app = context.applicationContext ?: context
            val (model, modelSource) = resolveDeviceModel()
            val (appVersion, appBuild) = resolveAppVersion(app)
            return TalnebexHostContext(
                surface = "app",
                platform = "android",
                idiom = resolveIdiom(app),
                osName = OS_NAME,
                osVersion = Build.VERSION.RELEASE ?: "",
                deviceModel = model,
                deviceModelSource = modelSource,
                isSimulator = resolveIsEmulator(),
                appVersion = appVersion,
                appBuild = appBuild,
                appBundleId = app.packageName ?: "",
                sdkVersion = TalnebexStylerSDKInfo.version,
                sdkEnvironment = TalnebexStylerSDKInfo.environment.value,
                locale = Locale.getDefault().toString(),
                preferredLanguage = resolvePreferredLanguage(app)
            )
        }

        /**
         * The UI mode type is checked first: TV, watch, car, desk and VR modes each return their
         * own name. Otherwise the smallest screen width decides; for example 600dp gives "pad" and
         * 411dp gives "phone".
         */
        private fun resolveIdiom(context: Context): String {
            val uiMode = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
            when (uiMode?.currentModeType) {
                Configuration.UI_MODE_TYPE_TELEVISION -> return "tv"
                Configuration.UI_MODE_TYPE_WATCH -> return "watch"
                Configuration.UI_MODE_TYPE_CAR -> return "car"
                Configuration.UI_MODE_TYPE_DESK -> return "desk"
                Configuration.UI_MODE_TYPE_VR_HEADSET -> return "vr"
            }
            // A missing configuration, or a width of zero or less, gives "unspecified" rather than
            // a guess.
            val config = context.resources?.configuration
                ?: return "unspecified"
            val widthDp = config.smallestScreenWidthDp
            if (widthDp <= 0) return "unspecified"
            return if (widthDp >= TABLET_SMALLEST_WIDTH_DP) "pad" else "phone"
        }

        /**
         * Returns the model with the source "Build.MODEL". When Build.MODEL is null or empty, it
         * returns an empty model with the source "unavailable".
         */
        private fun resolveDeviceModel(): Pair<String, String> {
            val model = Build.MODEL
            return if (!model.isNullOrEmpty()) {
                model to "Build.MODEL"
            } else {
                ZLog.error { "TalnebexHostContext: Build.MODEL unavailable; deviceModel is empty" }
                "" to "unavailable"
            }
        }

        // Heuristic: known emulator hardware names, then fingerprint and product prefixes.
        private fun resolveIsEmulator(): Boolean {
            val hardware = Build.HARDWARE ?: ""
            if (hardware == "ranchu" || hardware == "cutf_cvm" || hardware == "goldfish") return true
            val fingerprint = Build.FINGERPRINT ?: ""
            if (fingerprint.startsWith("generic") || fingerprint.contains("emulator")) return true
            // Matching any one check returns true; if none matches, the result is false.
            val product = Build.PRODUCT ?: ""
            return product.startsWith("sdk") || product.startsWith("google_sdk")
        }

        private fun resolveAppVersion(context: Context): Pair<String, String> {
            return try {
                val info = context.packageManager.getPackageInfo(context.packageName, 0)
                // On API 28 and up, longVersionCode is used, which also carries versionCodeMajor;
                // older releases read the int versionCode.
                val build = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    info.longVersionCode.toString()
                } else {
                    @Suppress("DEPRECATION")
                    info.versionCode.toString()
                }
                (info.versionName ?: "") to build
            } catch (e: PackageManager.NameNotFoundException) {
                // Only NameNotFoundException is caught, and then both the version name and the
                // build become empty.
                ZLog.error { "TalnebexHostContext: own package not found; app version is empty" }
                "" to ""
            }
        }

        private fun resolvePreferredLanguage(context: Context): String {
            val locales = context.resources?.configuration?.locales
            // Takes the first configured locale, for example en-US. It falls back to the JVM
            // default when the list is missing or empty.
            val top: Locale? = if (locales != null && !locales.isEmpty) locales[0] else Locale.getDefault()
            return top?.toLanguageTag() ?: ""
        }

        /**
         * Written as the numeric "v" in the payload, and as text in fields.
         */
        const val PAYLOAD_VERSION = 1

        private const val OS_NAME = "Android"
    }
}
