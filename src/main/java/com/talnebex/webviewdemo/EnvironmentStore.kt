package com.talnebex.webviewdemo

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Persists the user's tenant, environment, and local-host choice in
 * SharedPreferences and exposes the resolved URLs the app needs.
 */
class EnvironmentStore private constructor(context: Context) {

    companion object {
        private const val ENVIRONMENT_KEY = "demo.widget.environment"
        private const val TENANT_KEY = "demo.tenant"
        private const val LOCAL_HOST_KEY = "demo.widget.localHost"

        @Volatile private var instance: EnvironmentStore? = null

        /**
         * Double-checked locking: the second null check inside synchronized keeps two racing
         * threads from building two stores.
         */
        fun get(context: Context): EnvironmentStore =
            instance ?: synchronized(this) {
                // Holds the application context so no Activity is retained by the singleton.
                instance ?: EnvironmentStore(context.applicationContext).also { instance = it }
            }
    }

    /**
     * Must stay above the state properties, whose initializers read prefs in declaration order.
     */
    private val prefs = context.applicationContext
        .getSharedPreferences("demo", Context.MODE_PRIVATE)

    /** The selected tenant id; defaults to revolve until the user picks one. */
    var tenantID by mutableStateOf(
        prefs.getString(TENANT_KEY, null)
            ?.takeIf { DemoTenants.all.containsKey(it) }
            ?: "revolve"
    )
        private set

    /** True once the user has explicitly chosen an enabled tenant. */
    var hasChosenTenant by mutableStateOf(
        prefs.getString(TENANT_KEY, null)
            ?.let { DemoTenants.all[it]?.enabled == true }
            ?: false
    )
        private set

    fun tenant(): DemoTenant = DemoTenants.named(tenantID)

    fun chooseTenant(id: String) {
        // Unknown or disabled ids return early and leave all state unchanged.
        val picked = DemoTenants.all[id]
            ?.takeIf { it.enabled }
            ?.let { id } ?: return
        // tenantID must change before the environment check below, because tenant() reads it.
        tenantID = picked
        hasChosenTenant = true
        // commit writes synchronously, so the choice is on disk before returning.
        prefs.edit().putString(TENANT_KEY, id).commit()
        // Fall back to prod if the current environment name
        // doesn't exist in the new tenant.
        if (!tenant().hasEnvironment(current)) select("prod")
    }

    /**
     * The current environment name, defaulting to prod — restricted to the
     * active tenant, so a stale env from another tenant falls back.
     */
    var current by mutableStateOf(
        prefs.getString(ENVIRONMENT_KEY, null)
            ?.takeIf { DemoTenants.named(tenantID).hasEnvironment(it) }
            ?: "prod"
    )
        private set

    /**
     * The host used for environments that run on this machine. Defaults to
     * the emulator's loopback alias `10.0.2.2`.
     */
    var localHost by mutableStateOf(prefs.getString(LOCAL_HOST_KEY, null) ?: "10.0.2.2")
        private set

    val environmentNames: List<String> get() = tenant().environmentNames

    fun select(name: String) {
        // Names outside the active tenant are ignored, keeping current valid for tenant().
        if (!tenant().hasEnvironment(name)) return
        current = name
        prefs.edit().putString(ENVIRONMENT_KEY, name).commit()
    }

    /**
     * Any string is accepted; apply persists it asynchronously.
     */
    fun selectLocalHost(host: String) {
        localHost = host
        prefs.edit().putString(LOCAL_HOST_KEY, host).apply()
    }

    /**
     * Re-resolved on every read, so the URLs below follow tenant and environment changes.
     */
    private val environment: DemoEnvironment get() = tenant().environment(current)

    val loaderURL: String get() = environment.loaderURL(localHost)
    val dataApiBaseURL: String get() = environment.dataApiURL
    val storeId: String get() = environment.storeId
    val storeKey: String get() = environment.storeKey
    val usesLocalHost: Boolean get() = environment.needsLocalHost

    /** The active tenant's data source URL. */
    val dataURL: String get() = tenant().dataURL

    /** What the app shows/hides for this tenant. */
    val capabilities: TenantCapabilities get() = tenant().capabilities
}
