package com.pelvivio.data.prefs

import androidx.datastore.preferences.core.MutablePreferences
import com.pelvivio.data.prefs.DataStoreUserPreferencesRepository.Keys

/** Applies the sync-peers JSON update inside the Preferences transaction. */
internal fun MutablePreferences.applySyncPeers(json: String?) {
    // Null deletes the peers entry; a non-null JSON string is stored unchecked.
    if (json != null) this[Keys.SYNC_PEERS] = json else remove(Keys.SYNC_PEERS)
}
