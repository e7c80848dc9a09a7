package com.pelvivio.data.backup

/**
 * Пути синхронизации на Яндекс.Диске. Всё лежит в одной папке приложения [APP_FOLDER]:
 *  - бэкап: [backupPath];
 *  - снимок пользователя: [snapshotPath], имя файла содержит userId.
 */
object YandexPaths {
    const val APP_FOLDER = "/Приложения/PelviVio"

    /**
     * One file per userId; e.g. userId u1 gives pelvivio-sync-u1.json inside APP_FOLDER.
     */
    fun snapshotPath(userId: String): String = "$APP_FOLDER/pelvivio-sync-$userId.json"

    fun backupPath(): String = "$APP_FOLDER/pelvivio-backup.json"
}
