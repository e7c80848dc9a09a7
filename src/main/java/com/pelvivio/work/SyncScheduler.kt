package com.pelvivio.work

import android.content.Context

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import dagger.hilt.android.qualifiers.ApplicationContext

import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Владеет единственной периодической работой синхронизации. Ставит
 * [SyncWorker] в очередь раз в [INTERVAL_MINUTES] как периодический запрос с требованием сети
 * под уникальным именем, чтобы повторные [schedule] вызовы поддерживали всего один воркер
 * (никаких дубликатов).
 */
@Singleton
class SyncScheduler @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    fun schedule() {
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            UNIQUE_WORK_NAME,
            PERIODIC_POLICY,
            buildRequest(),
        )
        // The Yandex Disk backup, once a day the same way; BackupWorker backs up only with a token.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            BACKUP_WORK_NAME,
            PERIODIC_POLICY,
            PeriodicWorkRequestBuilder<BackupWorker>(1, TimeUnit.DAYS).setConstraints(constraints()).build(),
        )
    }

    companion object {
        const val UNIQUE_WORK_NAME = "pelvivio-periodic-sync"
        const val BACKUP_WORK_NAME = "pelvivio-periodic-backup"
        /**
         * 15 minutes is the smallest interval WorkManager accepts for periodic work.
         */
        const val INTERVAL_MINUTES = 15L
        /**
         * With a flex of 5, each run happens in the last 5 minutes of its 15-minute period,
         * roughly minutes 10 to 15.
         */
        const val FLEX_MINUTES = 5L
        /**
         * KEEP leaves already-enqueued work untouched, so changes to buildRequest take effect only
         * after that work is cancelled or replaced.
         */
        val PERIODIC_POLICY = ExistingPeriodicWorkPolicy.KEEP

        fun constraints(): Constraints =
            Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

        /**
         * After RETRY the backoff doubles from 1 minute, giving delays of about 1, 2 and then 4
         * minutes.
         */
        fun buildRequest(): PeriodicWorkRequest =
            PeriodicWorkRequestBuilder<SyncWorker>(
                INTERVAL_MINUTES, TimeUnit.MINUTES,
                FLEX_MINUTES, TimeUnit.MINUTES,
            )
                .setConstraints(constraints())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
                .build()
    }
}
