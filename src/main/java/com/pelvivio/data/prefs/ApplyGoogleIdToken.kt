package com.pelvivio.data.prefs

import androidx.datastore.preferences.core.MutablePreferences
import com.pelvivio.data.prefs.DataStoreUserPreferencesRepository.Keys

/** Applies the Google ID token update inside the Preferences transaction. */
internal fun MutablePreferences.applyGoogleIdToken(token: String?) {
    // Null removes the key, so reads see no token instead of the previous one.
    if (token != null) this[Keys.GOOGLE_ID_TOKEN] = token else remove(Keys.GOOGLE_ID_TOKEN)
}
