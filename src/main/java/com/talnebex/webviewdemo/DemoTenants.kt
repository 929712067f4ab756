package com.talnebex.webviewdemo

/** The demo's tenant registry. */
object DemoTenants {
    /**
     * Must be a key in [all], because [named] falls back to it with getValue and throws otherwise.
     */
    const val DEFAULT_ID = "revolve"
    /**
     * Every tenant must define this environment. DemoTenant.environment falls back to it with
     * getValue, which throws NoSuchElementException when the key is missing. All four tenants here
     * define "prod".
     */
    const val DEFAULT_ENVIRONMENT = "prod"

    /** The tenant ids listed by [list], in order. */
    val ids: List<String> = listOf("revolve", "lulus", "fwrd")

    /** Base location of the tenants' data files. */
    private const val DATA_BUCKET = "https://storage.vendor.example/styler-app-data/"

    /**
     * Each key must equal its tenant's id. "talnebex" is present here but absent from [ids], so
     * [list] omits it, while named("talnebex") still returns it disabled. An id in [ids] with no
     * entry here is silently dropped from [list] by mapNotNull. Each tenant's environmentNames
     * should match its environments keys; a name without an entry resolves to prod.
     */
    val all: Map<String, DemoTenant> = mapOf(
        "talnebex" to DemoTenant(
            id = "talnebex", displayName = "Vendor", blurb = "Vendor's own storefront.",
            dataURL = "${DATA_BUCKET}styler-app-data.vendor.json",
            // Disabled, and not listed in [ids].
            capabilities = TenantCapabilities.DATA_FILE_ONLY, landingSlug = "talnebex",
            environmentNames = listOf("dev", "prod"),
            environments = mapOf(
                "dev" to DemoEnvironment("https://widget.dev.vendor.example/3.0.0/vendor/style-fit-loader.js", "https://data-api.dev.vendor.example", "talnebex01", "00000000-0000-0000-0000-000000000000"),
                "prod" to DemoEnvironment("https://widget.vendor.example/3.0.0/vendor/style-fit-loader.js", "https://data-api.vendor.example", "talnebex01", "00000000-0000-0000-0000-000000000000"),
            ),
            enabled = false,
        ),
        "revolve" to DemoTenant(
            id = "revolve", displayName = "Shop A", blurb = "Women's fashion — dresses, denim, shoes and more.",
            dataURL = "${DATA_BUCKET}styler-app-data.shop-a.json",
            logoRes = R.drawable.revolve_wordmark,
            capabilities = TenantCapabilities(
                TenantCapabilities.LookResolve("https://www.shop-a.example/content/social-proof?spmsg=", "https://www.shop-a.example"),
                "https://images.shop-a.example/images/p4/n/uv/{code}_V1.jpg",
                true,
            ),
            landingSlug = "revolve",
            environmentNames = listOf("dev", "prod", "local", "local-prod"),
            environments = mapOf(
                "dev" to DemoEnvironment("https://widget.dev.vendor.example/3.0.0/shop-a/style-fit-loader.js", "https://data-api.dev.vendor.example", "rvlv01", "PARTNER_ID_1"),
                "prod" to DemoEnvironment("https://widget.vendor.example/3.0.0/shop-a/style-fit-loader.js", "https://data-api.vendor.example", "rvlv01", "PARTNER_ID_2"),
                // LOCAL loaders on port 3443 ({host} is a placeholder); same accounts as dev and prod above.
                "local" to DemoEnvironment("http://{host}:3443/style-fit-loader.local-dev.js", "https://data-api.dev.vendor.example", "rvlv01", "PARTNER_ID_1"),
                "local-prod" to DemoEnvironment("http://{host}:3443/style-fit-loader.local-prod.js", "https://data-api.vendor.example", "rvlv01", "PARTNER_ID_2"),
            ),
        ),
        "lulus" to DemoTenant(
            id = "lulus", displayName = "Shop B", blurb = "Trend-forward dresses and occasion wear.",
            dataURL = "${DATA_BUCKET}styler-app-data.shop-b.json",
            logoRes = R.drawable.lulus_logo,
            capabilities = TenantCapabilities.DATA_FILE_ONLY, landingSlug = "lulus",
            environmentNames = listOf("dev", "prod"),
            environments = mapOf(
                "dev" to DemoEnvironment("https://widget.dev.vendor.example/3.0.0/shop-b/style-fit-loader.js", "https://shop-b.data-api.dev.vendor.example", "lulus", "PARTNER_ID_3"),
                "prod" to DemoEnvironment("https://widget.vendor.example/3.0.0/shop-b/style-fit-loader.js", "https://shop-b.data-api.vendor.example", "lulus", "PARTNER_ID_4"),
            ),
        ),
        "fwrd" to DemoTenant(
            id = "fwrd", displayName = "Shop C", blurb = "Luxury and designer fashion.",
            dataURL = "${DATA_BUCKET}styler-app-data.shop-c.json",
            logoRes = R.drawable.fwrd_wordmark,
            capabilities = TenantCapabilities.DATA_FILE_ONLY, landingSlug = "fwrd",
            environmentNames = listOf("dev", "prod"),
            environments = mapOf(
                "dev" to DemoEnvironment("https://widget.dev.vendor.example/3.0.0/shop-c/style-fit-loader.js", "https://shop-c.data-api.dev.vendor.example", "fwrd", "PARTNER_ID_5"),
                "prod" to DemoEnvironment("https://widget.vendor.example/3.0.0/shop-c/style-fit-loader.js", "https://shop-c.data-api.vendor.example", "fwrd", "PARTNER_ID_6"),
            ),
        ),
    )

    /** The tenants named by [ids], in that order. */
    val list: List<DemoTenant> = ids.mapNotNull { all[it] }

    /** A tenant by id, falling back to [DEFAULT_ID]. */
    fun named(id: String): DemoTenant = all[id] ?: all.getValue(DEFAULT_ID)
}
