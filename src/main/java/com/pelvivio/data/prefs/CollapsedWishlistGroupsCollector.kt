/*
 * Maps each preferences snapshot to the set of collapsed wishlist groups, parsed from a
 * comma-joined string, and passes that set downstream.
 */
package com.pelvivio.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class CollapsedWishlistGroupsCollector(
    private val downstream: FlowCollector<Set<String>>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val groups = value[DataStoreUserPreferencesRepository.Keys.COLLAPSED_WISHLIST_GROUPS]
        // Blank pieces are dropped and duplicates merge, so "a,,b,a" gives {a, b}; a missing key
        // gives an empty set.
        val set = groups?.split(',')?.filter { it.isNotBlank() }?.toSet() ?: emptySet()
        downstream.emit(set)
    }
}
