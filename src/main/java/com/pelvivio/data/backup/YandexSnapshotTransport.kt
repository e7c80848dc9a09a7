/*
 * Uploads a user's snapshot to that user's own file in the app folder, then shares it, and
 * downloads snapshots through public URLs.
 */
package com.pelvivio.data.backup

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class YandexSnapshotTransport @Inject constructor(
    private val disk: YandexDiskClient,
) : SyncTransport {

    override suspend fun publishSnapshot(userId: String, payload: String): String {
        disk.ensureFolder(YandexPaths.APP_FOLDER)
        val path = YandexPaths.snapshotPath(userId)
        disk.upload(path, payload.toByteArray(Charsets.UTF_8))
        // Publishing runs only after the upload, so the shared link points at the fresh file.
        return disk.publish(path)
    }

    override suspend fun downloadSnapshot(url: String): String? = disk.downloadPublic(url)
}
