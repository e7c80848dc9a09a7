package com.pelvivio.data.prefs

import androidx.datastore.preferences.core.MutablePreferences
import com.pelvivio.data.prefs.DataStoreUserPreferencesRepository.Keys

/** Applies the sync last-sync-timestamp update inside the Preferences transaction. */
internal fun MutablePreferences.applySyncLastTime(timestamp: Long) {
    // Replaces the previous sync time unconditionally, even with an older value.
    this[Keys.SYNC_LAST_TIME] = timestamp
}
