package com.pelvivio.data.backup

/** Remote storage for backup JSON. */
interface CloudBackupClient {
    /** Returns the backup JSON, or null. */
    suspend fun download(): String?

    /** Uploads backup JSON, returning whether the write succeeded. */
    suspend fun upload(json: String): Boolean
}
