package com.pelvivio.data.prefs

import androidx.datastore.preferences.core.MutablePreferences
import com.pelvivio.data.prefs.DataStoreUserPreferencesRepository.Keys

/** Applies the Yandex token update inside the Preferences transaction. */
internal fun MutablePreferences.applyYandexToken(token: String?) {
    // A null token removes the key, so the previous token is not kept.
    if (token != null) this[Keys.YANDEX_TOKEN] = token else remove(Keys.YANDEX_TOKEN)
}
