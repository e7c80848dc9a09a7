package com.pelvivio.data.prefs

import androidx.datastore.preferences.core.MutablePreferences
import com.pelvivio.data.prefs.DataStoreUserPreferencesRepository.Keys

/** Applies the server JWT update inside the Preferences transaction. */
internal fun MutablePreferences.applyServerJwt(token: String?) {
    // A null token deletes the stored JWT rather than leaving the old one.
    if (token != null) this[Keys.SERVER_JWT] = token else remove(Keys.SERVER_JWT)
}
