package com.talnebex.webviewdemo

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.talnebex.styler.sdk.TalnebexTracker

class MainActivity : ComponentActivity() {

    /**
     * The most recent deliverable deep link. Wrapped in [InboundLink] together with a delivery counter,
     * so that the same link opened twice still becomes a new state value.
     */
    var sharedLook by mutableStateOf<InboundLink?>(null)
        private set

    /**
     * Increases with every parsed link, so the first link gets 1.
     */
    private var deliveries = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TalnebexTracker.testReporting = true

        // Optional tenant override passed as an intent extra; unknown tenants are ignored.
        intent.getStringExtra("demo.tenant")?.let { identifier ->
            if (identifier in DemoTenants.all) {
                // Runs before the link is delivered and before the first composition.
                EnvironmentStore.get(applicationContext).chooseTenant(identifier)
            }
        }

        deliver(intent)
        // Restores the login state before the first composition.
        LoginGate.restore(applicationContext)

        setContent {
            DemoTheme {
                Surface(modifier = Modifier.fillMaxSize()) {
                    if (LoginGate.passed) DemoApp(sharedLook) else LoginGateScreen()
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent in step with the latest link.
        setIntent(intent)
        deliver(intent)
    }

    private fun deliver(intent: Intent?) {
        // A missing or unparseable link leaves the previous sharedLook in place.
        val link = intent?.dataString?.let(ShareLinkRouter::parse) ?: return
        deliveries += 1
        // Opening link L twice gives InboundLink(L, 1), then InboundLink(L, 2).
        sharedLook = InboundLink(link, deliveries)
    }
}
