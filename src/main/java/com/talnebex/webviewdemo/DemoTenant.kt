package com.talnebex.webviewdemo

/** A partner: its display data, data file, capabilities and environments. */
data class DemoTenant(
    val id: String,
    val displayName: String,
    val blurb: String,
    /** The partner's data file. */
    val dataURL: String,
    /** Drawable resource for the logo; `null` = none. */
    val logoRes: Int? = null,
    /** The tenant's capabilities. */
    val capabilities: TenantCapabilities,
    /** The tenant's landing slug. */
    val landingSlug: String,
    /** The environment names this tenant offers, in order. */
    val environmentNames: List<String>,
    /** The tenant's environments by name. */
    val environments: Map<String, DemoEnvironment>,
    /** Whether this tenant is enabled. */
    val enabled: Boolean = true,
) {
    /** The environment called [name], or prod when this tenant doesn't define it. */
    fun environment(name: String): DemoEnvironment =
        environments[name] ?: environments.getValue(DemoTenants.DEFAULT_ENVIRONMENT)

    /** Whether this tenant defines an environment called [name]. */
    fun hasEnvironment(name: String): Boolean = environments.containsKey(name)
}
