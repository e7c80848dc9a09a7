package com.pelvivio.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Поток набора свёрнутых групп вишлиста (хранится строкой через запятую). */
class CollapsedWishlistGroupsFlow(private val upstream: Flow<Preferences>) : Flow<Set<String>> {
    /**
     * Emits once per snapshot; an absent key yields an empty set, never null.
     */
    override suspend fun collect(collector: FlowCollector<Set<String>>) =
        upstream.collect(CollapsedWishlistGroupsCollector(collector))
}
