/*
 * Builds a Session from each preferences snapshot and forwards it, or forwards null when no user
 * id is stored.
 */
package com.pelvivio.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UserSessionCollector(
    private val downstream: FlowCollector<Session?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Only USER_ID decides whether a session exists: a missing display name becomes an empty
        // string, while family id and email stay nullable.
        val session = value[DataStoreUserPreferencesRepository.Keys.USER_ID]?.let { uid ->
            Session(
                userId = uid,
                displayName = value[DataStoreUserPreferencesRepository.Keys.DISPLAY_NAME].orEmpty(),
                familyId = value[DataStoreUserPreferencesRepository.Keys.FAMILY_ID],
                email = value[DataStoreUserPreferencesRepository.Keys.EMAIL],
            )
        }
        downstream.emit(session)
    }
}
