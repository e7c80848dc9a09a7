/*
 * Saves and loads one backup JSON at a single fixed Yandex Disk path, uploading it as UTF-8 bytes.
 */
package com.pelvivio.data.backup

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class YandexBackupClient @Inject constructor(
    private val disk: YandexDiskClient,
) : CloudBackupClient {

    override suspend fun upload(json: String): Boolean {
        disk.ensureFolder(YandexPaths.APP_FOLDER)
        disk.upload(YandexPaths.backupPath(), json.toByteArray(Charsets.UTF_8))
        // Every path that returns gives true, so false is never reported.
        return true
    }

    override suspend fun download(): String? = disk.download(YandexPaths.backupPath())
}
