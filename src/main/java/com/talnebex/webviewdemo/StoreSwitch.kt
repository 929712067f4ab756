package com.talnebex.webviewdemo

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Drives the staged store-switch timeline:
 *   1. Clearing — drop the previous tenant's cached data (IO)
 *   2. Downloading — refresh the data for the new store
 *   3. Ready — the refresh succeeded (Failed otherwise)
 */
object StoreSwitch {

    sealed class Phase {
        abstract val store: DemoTenant
        data class Clearing(override val store: DemoTenant) : Phase()
        data class Downloading(override val store: DemoTenant) : Phase()
        data class Ready(override val store: DemoTenant) : Phase()
        data class Failed(override val store: DemoTenant, val message: String) : Phase()
    }

    /** Observable phase — null when no switch is in flight. */
    var phase: Phase? by mutableStateOf<Phase?>(null)
        private set

    /**
     * SupervisorJob keeps one failed switch from cancelling the scope for later ones; Main makes
     * every phase write run on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var previousId: String? = null
    private var job: Job? = null

    /** Stops a running switch, reverts to the previously selected tenant and clears the phase. */
    fun cancel(env: EnvironmentStore) {
        job?.cancel()
        previousId?.let { env.chooseTenant(it) }
        previousId = null
        phase = null
    }

    fun complete() {
        previousId = null
        phase = null
    }

    /** Selects [newId] via [EnvironmentStore.chooseTenant] and starts the
     *  clear → download timeline; does nothing for an unknown id. */
    fun begin(context: Context, env: EnvironmentStore, newId: String) {
        // Read before chooseTenant, so the cache discarded later belongs to the previous tenant.
        val from = env.tenant()
        val tenant = DemoTenants.all[newId] ?: return
        // Remembered so cancel can switch back; complete forgets it and keeps the new tenant.
        // A retry keeps the store the switch started from.
        previousId = previousId ?: from.id
        env.chooseTenant(newId)
        phase = Phase.Clearing(tenant)
        job = scope.launch {
            // The phase stays Clearing until this IO call returns.
            withContext(Dispatchers.IO) { DemoData.discardTenantCache(context, from.id) }
            phase = Phase.Downloading(tenant)
            runCatching { DemoData.refresh(context) }
                .onSuccess { phase = Phase.Ready(tenant) }
                // A cancelled switch sets no phase.
                .onFailure { if (isActive) phase = Phase.Failed(tenant, it.message ?: "Download failed.") }
        }
    }
}
