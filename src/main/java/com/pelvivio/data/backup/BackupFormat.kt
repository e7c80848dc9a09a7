package com.pelvivio.data.backup

/** Shared constants for the backup payload. */
object BackupFormat {
    /**
     * VERSION is also the fallback for payloads that lack formatVersion.
     */
    const val FILE_NAME = "pelvivio-backup.json"

    /** Current payload format version. */
    const val VERSION = 2
}
