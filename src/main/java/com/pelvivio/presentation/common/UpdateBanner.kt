/*
 * Draws the update banner from an UpdateBannerState and keeps no state of its own, so the caller's
 * state decides which view appears. Hidden draws nothing at all. Available shows the version,
 * optional notes and update/later buttons. Downloading shows the percentage with a bar, and
 * ReadyToInstall shows the loaded version with install/later buttons. The callbacks go straight to
 * the buttons, and the label lambdas come from UpdateBannerSlots.
 */
package com.pelvivio.presentation.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.pelvivio.presentation.home.UpdateBannerState
import com.pelvivio.presentation.theme.lineSoftColor

/**
 * Плашка обновления над нижней панелью. Hidden — ничего; Available — «Обновить»/«Позже»;
 * Downloading — прогресс; ReadyToInstall — «Установить» (повторная установка)/«Позже».
 */
@Composable
fun UpdateBanner(
    state: UpdateBannerState,
    onUpdate: () -> Unit,
    onInstallAgain: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Returning before the Card means a hidden banner takes no space and adds no padding or
    // elevation to the layout.
    if (state is UpdateBannerState.Hidden) return
    // The caller's modifier is chained first, so its modifiers wrap the card outside this 12/8dp
    // padding.
    Card(
        modifier = modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
        shape = RoundedCornerShape(15.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, lineSoftColor()),
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp),
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            when (state) {
                is UpdateBannerState.Available -> {
                    BannerTitle("Доступна версия ${state.info.versionName}")
                    // Blank notes are skipped entirely, so the 6dp spacing of the Column adds no
                    // empty gap between the title and the buttons.
                    if (state.info.notes.isNotBlank()) {
                        Text(
                            state.info.notes,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 3,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    // The Row supplies the RowScope that the label lambdas require as their
                    // receiver.
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(onClick = onUpdate, content = updateBannerUpdateLabel)
                        TextButton(onClick = onDismiss, content = updateBannerLaterLabel)
                    }
                }
                is UpdateBannerState.Downloading -> {
                    BannerTitle("Скачивание обновления… ${state.percent}%")
                    // The bar takes a fraction, so the percent is divided by 100f: 42 becomes
                    // 0.42. The lambda lets the indicator read the value when it draws.
                    LinearProgressIndicator(
                        progress = { state.percent / 100f },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                is UpdateBannerState.ReadyToInstall -> {
                    BannerTitle("Версия ${state.info.versionName} загружена")
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Here the primary button calls onInstallAgain rather than onUpdate,
                        // because the title says the file is already downloaded.
                        Button(onClick = onInstallAgain, content = updateBannerInstallLabel)
                        TextButton(onClick = onDismiss, content = updateBannerInstallLaterLabel)
                    }
                }
                UpdateBannerState.Hidden -> Unit
            }
        }
    }
}

/**
 * One title style is shared by the three visible states, so they stay alike.
 */
@Composable
private fun BannerTitle(text: String) {
    Text(text, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold,
        color = MaterialTheme.colorScheme.onSurface)
}
