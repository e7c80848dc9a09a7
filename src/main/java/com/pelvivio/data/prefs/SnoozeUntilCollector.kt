/*
 * Emits the update snooze end value from each preferences snapshot, defaulting to 0 when no snooze
 * is stored.
 */
package com.pelvivio.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SnoozeUntilCollector(
    private val downstream: FlowCollector<Long>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[DataStoreUserPreferencesRepository.Keys.UPDATE_SNOOZE_UNTIL] ?: 0L)
    }
}
