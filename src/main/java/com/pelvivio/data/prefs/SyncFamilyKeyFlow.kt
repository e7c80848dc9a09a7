/*
 * Maps each upstream Preferences snapshot to the stored sync family key, emitting null while the
 * key is unset.
 */
package com.pelvivio.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SyncFamilyKeyFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String?> {
    /**
     * Each collect starts its own upstream collection and forwards one value per snapshot, with no
     * filtering of repeats.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect { value ->
                collector.emit(
                    value[DataStoreUserPreferencesRepository.Keys.SYNC_FAMILY_KEY]
                )
        }
    }
}
