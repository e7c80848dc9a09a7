package com.pelvivio.data.backup

import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.room.InvalidationTracker
import com.pelvivio.data.local.AppDatabase
import com.pelvivio.data.prefs.UserPreferencesRepository
import com.pelvivio.session.SessionManager
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Авто-синхронизация всей семейной БД.
 *
 *  – подписка на [InvalidationTracker]: любое изменение в любой из синхронизируемых
 *    таблиц даёт новый «отпечаток»;
 *  – если отпечаток изменился — после короткого «затишья» (debounce 3 c) гонится
 *    полный обмен [FamilySyncRepository.syncNow];
 *  – изменения, пришедшие во время обмена, не пропадают: [pending] просит ещё
 *    один проход после его завершения;
 *  – петли нет: проход, не изменивший данные, не меняет отпечаток, значит
 *    следующий диспатч от tracker'а ничего не сделает.
 *
 * Ошибки обмена не пробрасываются: просто логируем и ждём следующего триггера.
 */
@Singleton
class AutoSyncManager @Inject constructor(
    private val database: AppDatabase,
    private val syncRepository: FamilySyncRepository,
    private val sessionManager: SessionManager,
    private val prefs: UserPreferencesRepository
) {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope and the later syncs.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    @Volatile private var scheduled = false
    @Volatile private var syncing = false
    private var lastFingerprint: String? = null
    private val foreground = AtomicBoolean(false)
    private var pollJob: Job? = null
    // Изменения, пришедшие во время синхронизации: после её завершения
    // запускается ещё один проход.
    private val pending = AtomicBoolean(false)

    fun start() {
        // 1) Реагируем на любое изменение любой синхронизируемой таблицы.
        database.invalidationTracker.addObserver(
            object : InvalidationTracker.Observer(
                "users", "families", "family_members", "tasks", "events",
                "shopping_items", "notes", "wishlist_items"
            ) {
                // The tables argument is ignored; the fingerprint decides whether anything
                // changed.
                override fun onInvalidated(tables: Set<String>) = onDbChanged()
            }
        )
        // 2) При возврате приложения на передний план — сразу запрашиваем обмен.
        //    Плюс лёгкий heartbeat: пока приложение в foreground, каждые 5 с
        //    пробуем pull. Если локально тоже что-то изменилось — догребает
        //    debounce-петля.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                foreground.set(true)
                requestSync("app-foreground")
                startForegroundPolling()
            }
            override fun onStop(owner: LifecycleOwner) {
                foreground.set(false)
            }
        })
    }

    /** Пока приложение в foreground — каждые 5 с пробуем одностороннюю
     *  подкачку с пиров.
     *  Останавливается сама, когда [foreground] = false. */
    private fun startForegroundPolling() {
        // A loop from an earlier foreground may still be in its delay; it is cancelled, so that
        // one loop polls.
        pollJob?.cancel()
        pollJob = scope.launch {
            // foreground is checked only between cycles, so one more pull can run after onStop.
            while (foreground.get()) {
                pullCycle()
                delay(POLL_INTERVAL_MS)
            }
        }
    }

    /** Один цикл heartbeat-pull, со всеми защитами.
     *
     *  – пропускаем, если идёт полная синхронизация;
     *  – если сохранена неотправленная отмена — вместо pull выполняем
     *    полный обмен.
     */
    private suspend fun pullCycle() {
        // A pull skipped here is not queued through pending; the next 5 s cycle tries again.
        if (syncing) return
        try {
            if (!syncRepository.isSyncEnabled.first()) return
            if (!syncRepository.familyKeyAvailable()) return
            val session = sessionManager.session.value ?: return
            val familyId = session.familyId ?: return
            // Есть неотправленная отмена — НЕ подкачиваем, а делаем полный обмен.
            if (prefs.syncPushPending.first()) {
                Log.d(TAG, "есть неотправленная отмена — выполняю полный обмен")
                doSync()
                return
            }
            val result = syncRepository.pullNow(familyId)
            if (result.added > 0 || result.updated > 0) {
                // Log only when something arrived, so an idle 5 s loop stays silent.
                Log.d(TAG, "цикл ${POLL_INTERVAL_MS/1000}с: +${result.added} ~${result.updated}, ошибок ${result.failedPeers}")
            }
        } catch (e: Exception) {
            Log.w(TAG, "pull-цикл не удался: ${e.message}")
        }
    }

    /** Явный запрос синхронизации. */
    fun requestSync(reason: String = "manual") {
        Log.d(TAG, "requestSync: $reason")
        schedule()
    }

    private fun onDbChanged() {
        // If the query fails, this change is dropped until the next invalidation.
        val fp = dbFingerprint() ?: return
        // This check prevents a loop. A sync pass that writes nothing leaves the same fingerprint,
        // so its own invalidation does not schedule another pass.
        if (fp == lastFingerprint) return      // данные не менялись — сеть не будим
        lastFingerprint = fp
        schedule()
    }

    private fun schedule() {
        if (syncing) {
            pending.set(true)
            return
        }
        if (scheduled) return
        scheduled = true
        scope.launch {
            delay(DEBOUNCE_MS)
            // Reset before doSync so that a schedule() from doSync's finally block can launch a
            // new debounce. Triggers that arrive during the delay return early and are covered by
            // this pass.
            scheduled = false
            doSync()
        }
    }

    private suspend fun doSync() {
        // pullCycle also calls this directly, without going through schedule(), so the overlap
        // guard is needed here too.
        if (syncing) { pending.set(true); return }
        syncing = true
        try {
            if (!syncRepository.isSyncEnabled.first()) return
            if (!syncRepository.familyKeyAvailable()) return
            val session = sessionManager.session.value ?: return
            val familyId = session.familyId ?: return
            val result = syncRepository.syncNow(
                familyId, session.userId, session.displayName
            )
            Log.d(TAG, "автосинк: +${result.added} ~${result.updated}, ошибок ${result.failedPeers}")
        } catch (e: Exception) {
            Log.w(TAG, "автосинк не удался (повторим при следующем триггере): ${e.message}")
        } finally {
            // Clear the flag before checking pending, so the schedule() below starts a new
            // debounced pass instead of setting pending again. compareAndSet clears pending, so
            // any number of changes during one pass yields only one extra pass.
            syncing = false
            if (pending.compareAndSet(true, false)) schedule()
        }
    }

    /** Лёгкий отпечаток состояния: max(updatedAt) по 5 таблицам и счётчики,
     *  склеенные через '|'. Любое новое изменение даёт другой отпечаток. */
    private fun dbFingerprint(): String? {
        return try {
            // Example result: "120|0|0|0|0|2:90|1:80|3:95". IFNULL turns an empty table into 0; in
            // SQLite, a NULL operand of || would make the whole string NULL. The last three tables
            // add their row counts and their newest updatedAt.
            database.openHelper.readableDatabase.query(
                """SELECT
  (SELECT IFNULL(MAX(updatedAt),0) FROM tasks) || '|' ||
  (SELECT IFNULL(MAX(updatedAt),0) FROM events) || '|' ||
  (SELECT IFNULL(MAX(updatedAt),0) FROM shopping_items) || '|' ||
  (SELECT IFNULL(MAX(updatedAt),0) FROM notes) || '|' ||
  (SELECT IFNULL(MAX(updatedAt),0) FROM wishlist_items) || '|' ||
  (SELECT COUNT(*) || ':' || IFNULL(MAX(updatedAt),0) FROM users) || '|' ||
  (SELECT COUNT(*) || ':' || IFNULL(MAX(updatedAt),0) FROM families) || '|' ||
  (SELECT COUNT(*) || ':' || IFNULL(MAX(updatedAt),0) FROM family_members)"""
            ).use { c ->
                c.moveToFirst()
                c.getString(0)
            }
        } catch (t: Throwable) {
            Log.w(TAG, "fingerprint error: ${t.message}")
            null
        }
    }

    private companion object {
        const val TAG = "PelviVioAutoSync"
        // 3 c затишья перед полным обменом.
        const val DEBOUNCE_MS = 3_000L
        // Интервал heartbeat-pull, пока приложение в foreground.
        const val POLL_INTERVAL_MS = 5_000L
    }
}
