package com.pelvivio.data.prefs

import androidx.datastore.preferences.core.MutablePreferences
import com.pelvivio.data.prefs.DataStoreUserPreferencesRepository.Keys

/** Applies the sync family-key update inside the Preferences transaction. */
internal fun MutablePreferences.applySyncFamilyKey(key: String?) {
    // Null clears the stored family key instead of keeping the earlier one.
    if (key != null) this[Keys.SYNC_FAMILY_KEY] = key else remove(Keys.SYNC_FAMILY_KEY)
}
