/*
 * Maps each upstream Preferences snapshot to the stored last sync time, substituting 0L when the
 * key is unset.
 */
package com.pelvivio.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SyncLastTimeFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Long> {
    /**
     * A collector cannot tell an unset key from a stored 0, because both arrive as 0L.
     */
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect { value ->
                collector.emit(
                    value[DataStoreUserPreferencesRepository.Keys.SYNC_LAST_TIME] ?: 0L
                )
        }
    }
}
