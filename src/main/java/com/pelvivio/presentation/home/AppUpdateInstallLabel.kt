/*
 * Shows the install button's text with the version name of a ReadyToInstall stage; for any other
 * stage the cast throws, so callers must pass only ReadyToInstall.
 */
package com.pelvivio.presentation.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Метка кнопки для [AppUpdateStage.ReadyToInstall]. */
@Composable
internal fun RowScope.AppUpdateInstallLabel(stage: AppUpdateStage) {
    Text(text = "Установить версию ${(stage as AppUpdateStage.ReadyToInstall).info.versionName}")
}
