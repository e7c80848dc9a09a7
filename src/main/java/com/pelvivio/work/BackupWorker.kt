/*
 * Runs a WorkManager job that builds a backup JSON for the current session's family, uploads it
 * and records the upload time. It needs both a family in the session and a non-blank token; an
 * exception makes the job retry until the attempt limit, then fail.
 */
package com.pelvivio.work

import android.content.Context

import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.pelvivio.data.backup.BackupRepository
import com.pelvivio.data.prefs.UserPreferencesRepository
import com.pelvivio.session.SessionManager

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

import kotlinx.coroutines.flow.first

/**
 * Создаёт бэкап на Яндекс.Диске, если пользователь уже подключил Диск.
 * Если семьи или токена нет — сразу завершается успехом, чтобы не показывать ложную ошибку.
 */
@HiltWorker
class BackupWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted params: WorkerParameters,
    private val backupRepository: BackupRepository,
    private val prefs: UserPreferencesRepository,
    private val sessionManager: SessionManager,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val session = sessionManager.session.value
        val token = prefs.yandexToken.first()
        // A missing family or token counts as success, so this run is neither retried nor failed.
        if (session?.familyId == null || token.isNullOrBlank()) return Result.success()
        return try {
            val json = backupRepository.createBackupJson(session.familyId)
            backupRepository.uploadBackup(json)
            // Saved only after the upload returns, so a failed upload keeps the previous time.
            prefs.saveLastBackupTime(System.currentTimeMillis())
            Result.success()
        } catch (e: Exception) {
            // runAttemptCount starts at 0, so runs 0, 1 and 2 retry and run 3 fails.
            if (runAttemptCount < MAX_ATTEMPTS) Result.retry() else Result.failure()
        }
    }

    private companion object {
        const val MAX_ATTEMPTS = 3
    }
}
