/*
 * Exposes the current session as a flow; every upstream preferences snapshot is mapped through
 * UserSessionCollector, with repeats not filtered.
 */
package com.pelvivio.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Поток текущей сессии; `null`, если USER_ID не сохранён. */
class UserSessionFlow(private val upstream: Flow<Preferences>) : Flow<Session?> {
    override suspend fun collect(collector: FlowCollector<Session?>) =
        upstream.collect(UserSessionCollector(collector))
}
