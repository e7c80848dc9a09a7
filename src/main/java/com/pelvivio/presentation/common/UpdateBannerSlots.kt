/*
 * Defines button-label slots for an update banner as RowScope composables with fixed Russian text;
 * the later and install-later values render identical text but stay separate values.
 */
package com.pelvivio.presentation.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val updateBannerUpdateLabel: @Composable RowScope.() -> Unit = {
    Text("Обновить")
}

internal val updateBannerLaterLabel: @Composable RowScope.() -> Unit = {
    Text("Позже")
}

internal val updateBannerInstallLabel: @Composable RowScope.() -> Unit = {
    Text("Установить")
}

internal val updateBannerInstallLaterLabel: @Composable RowScope.() -> Unit = {
    Text("Позже")
}
