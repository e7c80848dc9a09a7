/*
 * Emits the last backup time from each preferences snapshot, substituting 0 when the key was never
 * written.
 */
package com.pelvivio.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LastBackupTimeCollector(
    private val downstream: FlowCollector<Long>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[DataStoreUserPreferencesRepository.Keys.LAST_BACKUP_TIME] ?: 0L)
    }
}
