/*
 * Result of a join: family id and name, applied restore stats, and own invite code.
 */
package com.pelvivio.data.backup

data class SyncJoinResult(
    val familyId: String,
    val familyName: String?,
    val applied: RestoreStats,
    val ownInviteCode: String?,
    val userId: String = "",
    val displayName: String = "",
)
