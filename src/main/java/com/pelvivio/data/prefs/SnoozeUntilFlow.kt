package com.pelvivio.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Поток момента окончания отсрочки обновления (0, если не задан). */
class SnoozeUntilFlow(private val upstream: Flow<Preferences>) : Flow<Long> {
    /**
     * Emits once per preferences snapshot, even when this key is unchanged.
     */
    override suspend fun collect(collector: FlowCollector<Long>) = upstream.collect(SnoozeUntilCollector(collector))
}
