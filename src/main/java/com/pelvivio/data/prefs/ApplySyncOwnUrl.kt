package com.pelvivio.data.prefs

import androidx.datastore.preferences.core.MutablePreferences
import com.pelvivio.data.prefs.DataStoreUserPreferencesRepository.Keys

/** Applies the sync own-URL update inside the Preferences transaction. */
internal fun MutablePreferences.applySyncOwnUrl(url: String?) {
    // Passing null removes the own-URL key rather than keeping a stale address.
    if (url != null) this[Keys.SYNC_OWN_URL] = url else remove(Keys.SYNC_OWN_URL)
}
