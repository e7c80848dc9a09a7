/*
 * Adds a top-bar button that switches the calendar between list and month views by writing to a
 * shared MutableState. The icon reads the same state, so the button shows the view a tap switches
 * to: the calendar icon in list mode and the list icon otherwise.
 */
package com.pelvivio.presentation.calendar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ViewModeTopBarAction(
    private val viewMode: MutableState<CalendarViewMode>,
) {
    @Composable
    operator fun invoke(
        scope: RowScope,
    ) {
        // Keyed only on the state holder, because the lambda reads value at click time and needs
        // no new instance when the mode changes.
        val onClick = remember(viewMode) {
            {
                // LIST goes to MONTH and any other mode goes to LIST, so repeated taps alternate
                // between the two.
                viewMode.value = when (viewMode.value) {
                    CalendarViewMode.LIST -> CalendarViewMode.MONTH
                    else -> CalendarViewMode.LIST
                }
            }
        }
        // modifier, enabled, colors and interactionSource stay at their defaults.
        IconButton(
            onClick = onClick,
            content = { ViewModeToggleIcon(viewMode)() },
        )
    }
}

internal class ViewModeToggleIcon(
    private val viewMode: MutableState<CalendarViewMode>,
) {
    @Composable
    operator fun invoke() {
        // modifier and tint stay at their defaults.
        Icon(
            imageVector = when (viewMode.value) {
                CalendarViewMode.LIST -> Icons.Default.CalendarMonth
                else -> Icons.AutoMirrored.Filled.List
            },
            contentDescription = when (viewMode.value) {
                // Like the icon, the description names the view the tap leads to, not the current
                // one.
                CalendarViewMode.LIST -> "Показать календарь"
                else -> "Показать список"
            },
        )
    }
}
