/*
 * Emits true for each non-null, non-blank upstream string, otherwise false.
 */
package com.pelvivio.data.backup

import kotlinx.coroutines.flow.FlowCollector

class SyncEnabledCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        collector.emit(!value.isNullOrBlank())
    }
}
