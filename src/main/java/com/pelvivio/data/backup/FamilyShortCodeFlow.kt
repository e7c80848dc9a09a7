/*
 * Streams each family's invite code by wrapping the downstream collector in
 * FamilyShortCodeCollector; nothing runs until collect is called.
 */
package com.pelvivio.data.backup

import com.pelvivio.data.local.entity.Family
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FamilyShortCodeFlow(
    private val upstream: Flow<Family?>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(FamilyShortCodeCollector(collector))
    }
}
