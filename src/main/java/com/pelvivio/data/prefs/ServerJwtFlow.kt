/*
 * Maps each upstream Preferences snapshot to its server JWT value, emitting null while that key is
 * unset.
 */
package com.pelvivio.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ServerJwtFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String?> {
    /**
     * Emits once per snapshot, so an unchanged JWT repeats whenever any other preference changes.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect { value ->
                collector.emit(
                    value[DataStoreUserPreferencesRepository.Keys.SERVER_JWT]
                )
        }
    }
}
