/*
 * Maps each upstream Preferences snapshot to the stored peers string, emitting null while the key
 * is unset.
 */
package com.pelvivio.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SyncPeersFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String?> {
    /**
     * The string is passed on as stored, without parsing, once per upstream snapshot, repeats
     * included.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect { value ->
                collector.emit(
                    value[DataStoreUserPreferencesRepository.Keys.SYNC_PEERS]
                )
        }
    }
}
