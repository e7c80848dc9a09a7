package com.pelvivio.data.prefs

import androidx.datastore.preferences.core.MutablePreferences
import com.pelvivio.data.prefs.DataStoreUserPreferencesRepository.Keys

/** Applies the update-snooze-until update inside the Preferences transaction. */
internal fun MutablePreferences.applyUpdateSnoozeUntil(timestamp: Long) {
    // Zero or negative removes the key instead of storing it, which clears the snooze.
    if (timestamp <= 0) remove(Keys.UPDATE_SNOOZE_UNTIL) else this[Keys.UPDATE_SNOOZE_UNTIL] = timestamp
}
