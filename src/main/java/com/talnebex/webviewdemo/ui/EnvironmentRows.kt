package com.talnebex.webviewdemo.ui

import androidx.compose.runtime.Composable
import com.talnebex.styler.sdk.TalnebexStylerSDKInfo
import com.talnebex.webviewdemo.BuildConfig
import com.talnebex.webviewdemo.DemoState

class EnvironmentRows(
    private val state: DemoState, private val onChangeEnvironment: () -> Unit
) {
    @Composable
    operator fun invoke() {
        // The tap only calls onChangeEnvironment; the caller decides what opens.
        SettingsRow(
            "Environment",
            state.env.current,
            onClick = onChangeEnvironment)

        SettingsRow("SDK build", TalnebexStylerSDKInfo.summary)
        // This time comes from the SDK and is separate from the app's own build time below.
        SettingsRow("SDK packaged", TalnebexStylerSDKInfo.buildTime, true)
        // Native build of this app itself
        SettingsRow("App built", BuildConfig.DEMO_BUILD_TIME, true)
    }
}
