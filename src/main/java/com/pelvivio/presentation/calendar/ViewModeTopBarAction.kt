package com.pelvivio.presentation.calendar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color

/**
 * Top app bar action that switches the calendar between the list and month view modes.
 */
internal class ViewModeTopBarAction(
    private val viewMode: MutableState<CalendarViewMode>,
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(
        `$this$TopAppBar`: RowScope,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        sourceInformation(`$composer`, "C99@4261L331,107@4615L613,98@4215L1013:CalendarScreen.kt#krhjig")
        if (`$changed` and 17 == 16 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1858855577,
                    `$changed`,
                    -1,
                    "com.pelvivio.presentation.calendar.CalendarScreen.<anonymous>.<anonymous> (CalendarScreen.kt:98)"
                )
            }
            `$composer`.startReplaceGroup(-1027544199)
            sourceInformation(`$composer`, "CC(remember):CalendarScreen.kt#9igjgp")
            // Only a different MutableState instance rebuilds the lambda. The mode is read inside
            // the lambda, so each click uses the current value without rebuilding.
            val changed = `$composer`.changed(viewMode)
            var remembered = `$composer`.rememberedValue()
            if (changed || remembered === Composer.Empty) {
                val value = {
                    viewMode.value = when (viewMode.value) {
                        // LIST switches to MONTH, and every other mode switches to LIST, so
                        // repeated clicks alternate between the two.
                        CalendarViewMode.LIST -> CalendarViewMode.MONTH
                        else -> CalendarViewMode.LIST
                    }
                }
                remembered = value
                `$composer`.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as () -> Unit
            `$composer`.endReplaceGroup()
            // Default mask 30 keeps modifier, enabled, colors and interactionSource at their defaults.
            IconButton(
                onClick = onClick,
                modifier = null,
                enabled = false,
                colors = null,
                interactionSource = null,
                content = rememberComposableLambda(-1544564950, true, ViewModeToggleIcon(viewMode), `$composer`, 54),
                `$composer`,
                196608,
                30
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}

/**
 * The icon shows the mode a click switches to: a calendar icon while in LIST, and a list icon
 * otherwise.
 */
internal class ViewModeToggleIcon(
    private val viewMode: MutableState<CalendarViewMode>,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        sourceInformation(`$composer`, "C108@4641L565:CalendarScreen.kt#krhjig")
        // Skips when the $changed bits masked by 3 equal 2 and the composer is skipping.
        if (`$changed` and 3 == 2 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1544564950,
                    `$changed`,
                    -1,
                    "com.pelvivio.presentation.calendar.CalendarScreen.<anonymous>.<anonymous>.<anonymous> (CalendarScreen.kt:108)"
                )
            }
            // Default mask 12 keeps modifier and tint at their defaults.
            Icon(
                imageVector = when (viewMode.value) {
                    CalendarViewMode.LIST -> Icons.Default.CalendarMonth
                    else -> Icons.AutoMirrored.Filled.List
                },
                contentDescription = when (viewMode.value) {
                    // The description uses the same branches as the icon, so the spoken text
                    // always matches the shown icon.
                    CalendarViewMode.LIST -> "Показать календарь"
                    else -> "Показать список"
                },
                modifier = null,
                tint = Color.Unspecified,
                `$composer`,
                0,
                12
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
