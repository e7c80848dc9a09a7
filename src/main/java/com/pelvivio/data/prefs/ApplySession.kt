/*
 * Copies a Session into an open Preferences edit: user ID and display name are always set, while
 * family ID and email are set or removed.
 */
package com.pelvivio.data.prefs

import androidx.datastore.preferences.core.MutablePreferences
import com.pelvivio.data.prefs.DataStoreUserPreferencesRepository.Keys

/** Applies a session update to the DataStore Preferences transaction. */
internal fun MutablePreferences.applySession(session: Session) {
    this[Keys.USER_ID] = session.userId
    this[Keys.DISPLAY_NAME] = session.displayName
    if (session.familyId != null) {
        this[Keys.FAMILY_ID] = session.familyId
    } else {
        // Removing instead of skipping clears a family ID left by an earlier session.
        remove(Keys.FAMILY_ID)
    }
    if (session.email != null) {
        this[Keys.EMAIL] = session.email
    } else {
        remove(Keys.EMAIL)
    }
}
