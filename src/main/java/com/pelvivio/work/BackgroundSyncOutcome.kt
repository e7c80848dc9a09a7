package com.pelvivio.work

/** Результат одного прогона фонового цикла синхронизации. */
internal enum class BackgroundSyncOutcome { DONE, NOT_CONFIGURED, RETRY }
