/*
 * Picks the update-check button text from the current stage and shows it as a single Text.
 */
package com.pelvivio.presentation.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Метка кнопки проверки обновления — по текущей стадии. */
@Composable
internal fun RowScope.AppUpdateStageLabel(stage: AppUpdateStage) {
    // Any stage other than Available and Checking, ReadyToInstall included, gets the generic
    // update text.
    val text = when (stage) {
        is AppUpdateStage.Available -> "Обновить до версии ${stage.info.versionName}"
        AppUpdateStage.Checking -> "Проверяем…"
        else -> "Обновить приложение"
    }
    Text(text)
}
