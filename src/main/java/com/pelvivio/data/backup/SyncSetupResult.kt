/*
 * Single-field result type that carries one invite code string.
 */
package com.pelvivio.data.backup

data class SyncSetupResult(
    val inviteCode: String,
)
