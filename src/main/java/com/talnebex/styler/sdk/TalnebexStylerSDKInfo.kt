package com.talnebex.styler.sdk

/**
 * Read-only SDK identification for integration debugging.
 */
object TalnebexStylerSDKInfo {

    /**
     * Release environment this SDK build targets.
     */
    enum class Environment(val value: String) {
        /**
         * value is the lowercase text used in summary; PROD with version 1.0.9 gives "prod ·
         * 1.0.9".
         */
        DEV("dev"),
        PROD("prod");
    }

    /** Environment this build targets. See [Environment]. */
    val environment: Environment get() = Environment.PROD

    /** SDK semantic version. */
    val version: String get() = BuildConfig.SDK_VERSION

    /** Build time as `YYYY-MM-DD HH:mm UTC`. */
    val buildTime: String get() = BuildConfig.BUILD_TIME

    /** Human-friendly one-line summary, `"<env> · <version>"`. */
    val summary: String get() = "${environment.value} · $version"
}
