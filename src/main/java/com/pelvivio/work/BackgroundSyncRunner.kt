package com.pelvivio.work

import android.util.Log

import com.pelvivio.data.backup.SyncNowResult
import com.pelvivio.data.prefs.Session

/**
 * Логика одного прогона фонового цикла синхронизации. Без сессии, семьи, включённой
 * синхронизации или ключа возвращает [BackgroundSyncOutcome.NOT_CONFIGURED]; любое
 * исключение во время проверок и синхронизации превращается в [BackgroundSyncOutcome.RETRY].
 *
 * [sync] принимает `familyId`, `actorUserId` и `actorDisplayName`.
 */
internal class BackgroundSyncRunner(
    private val isEnabled: suspend () -> Boolean,
    private val isKeyAvailable: suspend () -> Boolean,
    private val sync: suspend (familyId: String, actorUserId: String, actorDisplayName: String) -> SyncNowResult,
) {
    /**
     * Checks run in a fixed order (session, family, enabled flag, key) and stop at the first one
     * missing, so sync is never reached without all four.
     */
    suspend fun runOnce(session: Session?): BackgroundSyncOutcome {
        val familyId = session?.familyId ?: return BackgroundSyncOutcome.NOT_CONFIGURED
        return try {
            // These checks sit inside try, so an exception from isEnabled or isKeyAvailable also
            // yields RETRY.
            if (!isEnabled()) return BackgroundSyncOutcome.NOT_CONFIGURED
            // Без ключа тихо пропускаем, а не уходим в цикл повторов.
            if (!isKeyAvailable()) return BackgroundSyncOutcome.NOT_CONFIGURED
            // The returned SyncNowResult is ignored: any normal return counts as DONE, and only a
            // thrown exception leads to RETRY.
            sync(familyId, session.userId, session.displayName)
            BackgroundSyncOutcome.DONE
        } catch (e: Exception) {
            Log.w("PelviVioSyncWorker", "фоновая синхронизация не удалась: ${e.message}")
            BackgroundSyncOutcome.RETRY
        }
    }
}
