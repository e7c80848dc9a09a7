/*
 * Exposes the stored Yandex token as a flow, wrapping each collector so every upstream preferences
 * snapshot yields one value.
 */
package com.pelvivio.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Поток сохранённого токена Яндекса. */
class YandexTokenFlow(private val upstream: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) = upstream.collect(YandexTokenCollector(collector))
}
