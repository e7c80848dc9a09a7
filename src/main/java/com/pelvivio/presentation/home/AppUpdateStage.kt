/*
 * Sealed set of update stages; Available carries the found AppUpdateInfo, Downloading carries a
 * percent, and ReadyToInstall holds both the downloaded APK file and its info.
 */
package com.pelvivio.presentation.home

import com.pelvivio.data.update.AppUpdateInfo
import java.io.File

/** Стадии ручной проверки/загрузки обновления. */
sealed interface AppUpdateStage {
    data object Idle : AppUpdateStage
    data object Checking : AppUpdateStage
    data object UpToDate : AppUpdateStage
    data class Available(val info: AppUpdateInfo) : AppUpdateStage
    data class Downloading(val percent: Int) : AppUpdateStage
    data class ReadyToInstall(val apk: File, val info: AppUpdateInfo) : AppUpdateStage
    data object Failed : AppUpdateStage
}
