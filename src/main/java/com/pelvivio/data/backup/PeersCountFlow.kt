/*
 * Counts peers per upstream string by wrapping the collector in PeersCountCollector; parsing runs
 * lazily on each collect.
 */
package com.pelvivio.data.backup

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PeersCountFlow(
    private val upstream: Flow<String?>,
    private val repository: FamilySyncRepository,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(PeersCountCollector(collector, repository))
    }
}
