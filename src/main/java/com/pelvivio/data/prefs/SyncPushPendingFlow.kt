/*
 * Maps each upstream Preferences snapshot to the stored push-pending flag, substituting false when
 * the key is unset.
 */
package com.pelvivio.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SyncPushPendingFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    /**
     * An unset key and a stored false both arrive as false, and unchanged values repeat on every
     * snapshot.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect { value ->
                collector.emit(
                    value[DataStoreUserPreferencesRepository.Keys.SYNC_PUSH_PENDING] ?: false
                )
        }
    }
}
