/*
 * Maps each upstream family to its invite code, passing null when the family is null or its code
 * is blank.
 */
package com.pelvivio.data.backup

import com.pelvivio.data.local.entity.Family
import kotlinx.coroutines.flow.FlowCollector

class FamilyShortCodeCollector(
    private val collector: FlowCollector<String?>,
) : FlowCollector<Family?> {
    override suspend fun emit(value: Family?) {
        collector.emit(value?.inviteCode?.takeIf { it.isNotBlank() })
    }
}
