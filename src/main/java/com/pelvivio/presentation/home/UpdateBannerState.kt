/*
 * Sealed set of banner states: hidden, an offered update, a download's progress in percent, and a
 * downloaded APK kept with its update info.
 */
package com.pelvivio.presentation.home

import com.pelvivio.data.update.AppUpdateInfo
import java.io.File

/**
 * Home-screen update banner UI state.
 */
sealed interface UpdateBannerState {
    data object Hidden : UpdateBannerState
    data class Available(val info: AppUpdateInfo) : UpdateBannerState
    data class Downloading(val percent: Int) : UpdateBannerState
    data class ReadyToInstall(val apk: File, val info: AppUpdateInfo) : UpdateBannerState
}
