package com.pelvivio.data.prefs

import androidx.datastore.preferences.core.MutablePreferences
import com.pelvivio.data.prefs.DataStoreUserPreferencesRepository.Keys

/** Applies the last-backup-timestamp update inside the Preferences transaction. */
internal fun MutablePreferences.applyLastBackupTime(timestamp: Long) {
    // Overwrites any earlier value; nothing checks that the new timestamp is later.
    this[Keys.LAST_BACKUP_TIME] = timestamp
}
