/*
 * Forwards the stored Google ID token from each preferences snapshot downstream, emitting null
 * while the key is absent.
 */
package com.pelvivio.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class GoogleIdTokenCollector(
    private val downstream: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[DataStoreUserPreferencesRepository.Keys.GOOGLE_ID_TOKEN])
    }
}
