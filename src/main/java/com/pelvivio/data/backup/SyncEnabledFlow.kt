package com.pelvivio.data.backup

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Emits whether each upstream value is a non-blank string. */
class SyncEnabledFlow(
    private val upstream: Flow<String?>,
) : Flow<Boolean> {
    /**
     * Each upstream value yields exactly one boolean; nothing is filtered or deduplicated.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(SyncEnabledCollector(collector))
    }
}
