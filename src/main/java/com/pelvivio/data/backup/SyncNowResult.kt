/*
 * Holds added and updated record counts and the number of failed peers.
 */
package com.pelvivio.data.backup

data class SyncNowResult(
    val added: Int,
    val updated: Int,
    val failedPeers: Int,
)
