/*
 * Shows a dialog for picking one date on the same month grid the month view uses, with
 * MonthSwitcher above it to page between months. The picked day and the shown month are local
 * state. A tap on a day sets both, while the arrows change only the month. Confirm reports the
 * picked day converted back to epoch millis in the system zone.
 */
package com.pelvivio.presentation.calendar

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.kizitonwose.calendar.core.nextMonth
import com.kizitonwose.calendar.core.previousMonth
import com.kizitonwose.calendar.core.yearMonth
import java.time.LocalDate
import java.time.YearMonth

/**
 * Date picker for an event on a kizitonwose CalendarMonth grid. [selectedDate] is the day shown
 * as chosen when it opens; [onDateSelected] gets the start of the picked day in epoch millis.
 */
@Composable
fun EventDatePickerDialog(
    selectedDate: Long,
    onDismiss: () -> Unit,
    onDateSelected: (Long) -> Unit,
) {
    // Read once per dialog, so the today marker stays put if midnight passes while the dialog is
    // open.
    val today = remember { LocalDate.now() }
    // This remember has no key, so selectedDate is read only when the dialog first composes; later
    // changes to it are ignored.
    var picked by remember { mutableStateOf(selectedDate.toLocalDate()) }
    var yearMonth by remember { mutableStateOf(picked.yearMonth) }
    // The grid is rebuilt only when yearMonth changes, not on each tap.
    val month = remember(yearMonth) { calendarMonthOf(yearMonth) }

    // Confirm only calls onDateSelected, so closing the dialog afterwards is left to the caller.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onDateSelected(picked.toStartOfDayMillis()) },
                content = EventDatePickerSlots.confirmLabel,
            )
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                content = EventDatePickerSlots.dismissLabel,
            )
        },
        title = { Text("Выберите дату") },
        text = {
            Column {
                MonthSwitcher(yearMonth) { yearMonth = it }
                // hasEvents is always false here, so no day gets a dot.
                CalendarMonthGrid(
                    month = month,
                    selected = picked,
                    today = today,
                    hasEvents = { false },
                    onPick = {
                        picked = it
                        // A day of the neighbouring month turns the grid to that month.
                        yearMonth = it.yearMonth
                    },
                    monthHeader = EventDatePickerSlots.weekDaysMonthHeader,
                )
            }
        },
    )
}

/** The shown month's title between the buttons to the previous and the next month. */
@Composable
internal fun MonthSwitcher(yearMonth: YearMonth, onChange: (YearMonth) -> Unit) {
    // Holds no state of its own: each arrow hands onChange the neighbouring month, for example
    // January 2025 back to December 2024, and the caller stores it.
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(
            onClick = { onChange(yearMonth.previousMonth) },
            content = EventDatePickerSlots.previousMonthIcon,
        )
        Text(
            text = monthTitle(yearMonth),
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium,
        )
        IconButton(
            onClick = { onChange(yearMonth.nextMonth) },
            content = EventDatePickerSlots.nextMonthIcon,
        )
    }
}
