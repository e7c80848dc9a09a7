/*
 * Emits how many peers repository.parsePeers finds in each string; a null upstream value counts as
 * zero.
 */
package com.pelvivio.data.backup

import kotlinx.coroutines.flow.FlowCollector

class PeersCountCollector(
    private val collector: FlowCollector<Int>,
    private val repository: FamilySyncRepository,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        collector.emit(value?.let { repository.parsePeers(it) }?.size ?: 0)
    }
}
