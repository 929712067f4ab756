package com.talnebex.webviewdemo

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.FileProvider
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Self-update: the phone fetches the latest APK's metadata from the update server and
 * downloads and installs it.
 */
object Updater {

    private const val BASE = "https://updates.example"

    /** This build's stamp — what `latest.json`'s `code` is compared against. */
    val currentCode: Long
        get() = BuildConfig.BUILD_STAMP

    private val stateHolder = mutableStateOf<UpdateState>(UpdateState.Checking)
    var state: UpdateState
        get() = stateHolder.value
        private set(value) {
            stateHolder.value = value
        }

    /**
     * Fetches the latest release's metadata and moves [state] to [UpdateState.Available]
     * (something newer exists) or [UpdateState.UpToDate] (this build is already it). Network
     * failure moves it to [UpdateState.Failed] instead of throwing at the caller.
     */
    suspend fun check(context: Context) {
        state = UpdateState.Checking
        val release = latest(context)
        state = when {
            release == null -> UpdateState.Failed
            isUpdateAvailable(release) -> UpdateState.Available(release)
            else -> UpdateState.UpToDate(release)
        }
    }

    /**
     * Downloads the already-fetched [UpdateState.Available] release's APK and hands it to the
     * system package installer, reporting the outcome back into [state] (busy meanwhile, then
     * null on success or a message on failure). No-op if [state] isn't currently an available
     * release, or if an install is already in progress.
     */
    suspend fun install(context: Context) {
        val available = state as? UpdateState.Available ?: return
        if (available.busy) return
        state = available.copy(busy = true, error = null)
        val error = downloadAndInstall(context, available.release)
        // `state` may have changed while this was in flight — only update it if it's still
        // an available release.
        val current = state
        if (current is UpdateState.Available) {
            state = current.copy(busy = false, error = error)
        }
    }

    /**
     * Asks the update server what the latest release is. Returns null on a non-200 response
     * or on any network/parse failure.
     */
    suspend fun latest(context: Context): AppRelease? = withContext(Dispatchers.IO) {
        runCatching {
            val query = listOf(
                "device" to deviceId(context),
                "version" to BuildConfig.VERSION_NAME,
                "code" to BuildConfig.BUILD_STAMP.toString(),
                "model" to Build.MODEL,
                "os" to Build.VERSION.RELEASE,
            ).joinToString("&") { (key, value) -> "$key=${Uri.encode(value)}" }

            val connection = URL("$BASE/latest.json?$query").openConnection() as HttpURLConnection
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            try {
                if (connection.responseCode != 200) return@runCatching null
                val body = connection.inputStream.bufferedReader().use { it.readText() }
                val json = JSONObject(body)
                AppRelease(
                    code = json.getLong("code"),
                    name = json.getString("name"),
                    size = json.getLong("size"),
                )
            } finally {
                connection.disconnect()
            }
        }.getOrNull()
    }

    /**
     * This phone's id: random, created once and kept in the "telemetry" preferences.
     */
    private fun deviceId(context: Context): String {
        val prefs = context.getSharedPreferences("telemetry", Context.MODE_PRIVATE)
        return prefs.getString("device_id", null) ?: run {
            val fresh = UUID.randomUUID().toString()
            prefs.edit().putString("device_id", fresh).apply()
            fresh
        }
    }

    /**
     * Whether [release] is newer than this build, compared by build stamp rather than by name.
     */
    fun isUpdateAvailable(release: AppRelease?): Boolean =
        release != null && release.code > currentCode

    /**
     * Downloads the APK to the app's own cache (no storage permission needed) and hands it to
     * the package installer. Returns an error message, or null when the installer started.
     */
    suspend fun downloadAndInstall(context: Context, release: AppRelease): String? =
        withContext(Dispatchers.IO) {
            val dir = File(context.cacheDir, "updates").apply { mkdirs() }
            val target = File(dir, release.name)
            if (!target.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
                return@withContext "download failed (invalid file name)"
            }

            // A half-downloaded file has the wrong length but the right name. Trust the
            // length, not the name.
            if (!target.exists() || target.length() != release.size) {
                val error = runCatching {
                    val connection = URL(
                        "$BASE/download/android?device=${deviceId(context)}" +
                            "&from=${Uri.encode(BuildConfig.VERSION_NAME)}",
                    ).openConnection() as HttpURLConnection
                    connection.connectTimeout = 15_000
                    connection.readTimeout = 60_000
                    try {
                        check(connection.responseCode == 200) {
                            "download failed (HTTP ${connection.responseCode})"
                        }
                        connection.inputStream.use { input ->
                            target.outputStream().use { output -> input.copyTo(output) }
                        }
                    } finally {
                        connection.disconnect()
                    }
                }.exceptionOrNull()
                if (!target.exists() || target.length() != release.size) {
                    return@withContext error?.message ?: "download failed"
                }
            }

            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                target,
            )
            val install = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            withContext(Dispatchers.Main) {
                runCatching { context.startActivity(install) }.fold(
                    onSuccess = { null },
                    onFailure = {
                        "couldn't start the installer — allow installs from this app in Settings"
                    },
                )
            }
        }
}
