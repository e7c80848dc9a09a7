package com.pelvivio.work

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.pelvivio.data.backup.FamilySyncRepository
import com.pelvivio.session.SessionManager
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.first

/**
 * WorkManager supplies the assisted context and parameters; the repository and session manager are
 * injected.
 */
@HiltWorker
class SyncWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val syncRepository: FamilySyncRepository,
    private val sessionManager: SessionManager,
) : CoroutineWorker(appContext, workerParams) {

    // Delegates the enabled / key-available / session decision to
    // BackgroundSyncRunner. The Worker only maps the outcome to a
    // WorkManager Result and applies the retry cap using runAttemptCount.
    private val runner = BackgroundSyncRunner(
        isEnabled = { syncRepository.isSyncEnabled.first() },
        isKeyAvailable = { syncRepository.familyKeyAvailable() },
        sync = { familyId, familyKey, actor ->
            syncRepository.syncNow(familyId, familyKey, actor)
        },
    )

    /**
     * Reads the session once at the start of this run; a later change is only seen on the next
     * run.
     */
    override suspend fun doWork(): Result =
        when (runner.runOnce(sessionManager.session.value)) {
            BackgroundSyncOutcome.DONE -> Result.success()
            // Not configured: reported as success rather than retried.
            BackgroundSyncOutcome.NOT_CONFIGURED -> Result.success()
            // runAttemptCount starts at 0, so with MAX_ATTEMPTS = 3 runs 0, 1 and 2 return retry
            // and the fourth run returns failure.
            BackgroundSyncOutcome.RETRY ->
                if (runAttemptCount < MAX_ATTEMPTS) Result.retry() else Result.failure()
        }

    companion object {
        const val TAG = "PelviVioSyncWorker"
        // Bound retries so a persistently failing sync cannot retry forever.
        const val MAX_ATTEMPTS = 3
    }
}
