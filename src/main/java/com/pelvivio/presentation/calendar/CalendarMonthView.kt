package com.pelvivio.presentation.calendar

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.kizitonwose.calendar.core.CalendarDay
import com.kizitonwose.calendar.core.CalendarMonth
import com.kizitonwose.calendar.core.DayPosition
import com.kizitonwose.calendar.core.yearMonth
import com.pelvivio.data.local.entity.Event
import com.pelvivio.util.DateUtils
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale

/** Weeks start on Monday, as in Russia; the weekday header follows the same order. */
internal val calendarFirstDayOfWeek: DayOfWeek = DayOfWeek.MONDAY

private val RU: Locale = Locale("ru")

/**
 * The month of [yearMonth] as whole weeks: days of the neighbouring months that fill the first and
 * last week are InDate and OutDate, the month's own days MonthDate.
 */
internal fun calendarMonthOf(yearMonth: YearMonth): CalendarMonth {
    val firstDay = yearMonth.atDay(1)
    val lastDay = yearMonth.atEndOfMonth()
    val inDays = (firstDay.dayOfWeek.value - calendarFirstDayOfWeek.value + 7) % 7
    val outDays = (calendarFirstDayOfWeek.value + 6 - lastDay.dayOfWeek.value + 7) % 7
    val gridStart = firstDay.minusDays(inDays.toLong())
    val days = (0 until inDays + yearMonth.lengthOfMonth() + outDays).map { offset ->
        val date = gridStart.plusDays(offset.toLong())
        val position = when {
            date.isBefore(firstDay) -> DayPosition.InDate
            date.isAfter(lastDay) -> DayPosition.OutDate
            else -> DayPosition.MonthDate
        }
        CalendarDay(date, position)
    }
    return CalendarMonth(yearMonth, days.chunked(7))
}

/** "Март 2025". */
internal fun monthTitle(yearMonth: YearMonth): String =
    yearMonth.format(DateTimeFormatter.ofPattern("LLLL yyyy", RU)).replaceFirstChar { it.titlecase(RU) }

internal fun LocalDate.toStartOfDayMillis(): Long =
    atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

internal fun Long.toLocalDate(): LocalDate =
    Instant.ofEpochMilli(this).atZone(ZoneId.systemDefault()).toLocalDate()

/**
 * Grid of one CalendarMonth: [monthHeader] above, then one row per week of its weekDays, each day a
 * [MonthDayCell]: [selected] filled, [today] marked, a dot where [hasEvents]; a tap gives [onPick] the day.
 */
@Composable
internal fun CalendarMonthGrid(
    month: CalendarMonth,
    selected: LocalDate,
    today: LocalDate,
    hasEvents: (LocalDate) -> Boolean,
    onPick: (LocalDate) -> Unit,
    monthHeader: @Composable ColumnScope.(CalendarMonth) -> Unit,
) {
    Column {
        monthHeader(month)
        month.weekDays.forEach { week ->
            Row(modifier = Modifier.fillMaxWidth()) {
                week.forEach { day ->
                    MonthDayCell(
                        day = day,
                        isSelected = day.date == selected,
                        isToday = day.date == today,
                        hasEvents = hasEvents(day.date),
                        onClick = { onPick(day.date) },
                    )
                }
            }
        }
    }
}

/** Weekday names in the grid's order: «Пн», «Вт», … */
@Composable
internal fun WeekDaysHeader() {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        for (offset in 0L until 7L) {
            val dayOfWeek = calendarFirstDayOfWeek.plus(offset)
            Text(
                text = dayOfWeek.getDisplayName(TextStyle.SHORT_STANDALONE, RU)
                    .replaceFirstChar { it.titlecase(RU) },
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * One day of the grid: the selected day is filled, today is in the accent colour, days of the
 * neighbouring months are faded; [hasEvents] puts a dot under the number.
 */
@Composable
internal fun RowScope.MonthDayCell(
    day: CalendarDay,
    isSelected: Boolean,
    isToday: Boolean,
    hasEvents: Boolean,
    onClick: () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    val textColor = when {
        isSelected -> colors.onPrimary
        day.position != DayPosition.MonthDate -> colors.onSurfaceVariant.copy(alpha = 0.45f)
        isToday -> colors.primary
        else -> colors.onSurface
    }
    Box(
        modifier = Modifier
            .weight(1f)
            .height(40.dp)
            .padding(2.dp)
            .clip(CircleShape)
            .background(if (isSelected) colors.primary else Color.Transparent)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = day.date.dayOfMonth.toString(),
                color = textColor,
                fontWeight = if (isToday || isSelected) FontWeight.Bold else FontWeight.Normal,
                style = MaterialTheme.typography.bodyMedium,
            )
            Box(
                modifier = Modifier
                    .size(4.dp)
                    .clip(CircleShape)
                    .background(
                        when {
                            !hasEvents -> Color.Transparent
                            isSelected -> colors.onPrimary
                            else -> colors.primary
                        },
                    ),
            )
        }
    }
}

/**
 * Events of [date]: a recurring event is there when its next occurrence counted from that day
 * falls on it, a one-time event when its own start does. Each is given the start on that day.
 */
internal fun eventsOnDay(events: List<EventUi>, date: LocalDate): List<EventUi> {
    val dayStart = date.toStartOfDayMillis()
    return events.mapNotNull { item ->
        val event = item.event
        val start = if (event.isRecurring && DateUtils.isRecurringRule(event.recurrenceRule)) {
            DateUtils.nextOccurrence(event.recurrenceRule, event.date, event.time, dayStart)
        } else {
            item.displayStart
        }
        if (DateUtils.getStartOfDay(start) == dayStart) item.copy(displayStart = start) else null
    }.sortedBy { it.displayStart }
}

/**
 * Month view of the calendar built on kizitonwose's CalendarMonth: the month grid with a dot on
 * each day that has events, and below it the events of the chosen day; a tap on one opens it.
 */
@Composable
internal fun CalendarMonthView(
    events: List<EventUi>,
    onEdit: (Event) -> Unit,
) {
    val today = remember { LocalDate.now() }
    var yearMonth by rememberSaveable { mutableStateOf(today.yearMonth) }
    var selectedDate by rememberSaveable { mutableStateOf(today) }
    val month = remember(yearMonth) { calendarMonthOf(yearMonth) }
    val eventsByDay = remember(events, month) {
        month.weekDays.flatten().associate { it.date to eventsOnDay(events, it.date) }
    }
    val dayEvents = eventsByDay[selectedDate] ?: eventsOnDay(events, selectedDate)

    // One lazy list for the whole view, so on a short screen the grid scrolls away and the day's
    // events below it stay reachable. The 96.dp bottom padding keeps the last card clear of the
    // floating button.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 14.dp, end = 14.dp, bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        item(key = "month_header") {
            MonthSwitcher(yearMonth) { yearMonth = it }
        }
        item(key = "month_grid") {
            CalendarMonthGrid(
                month = month,
                selected = selectedDate,
                today = today,
                hasEvents = { eventsByDay[it].orEmpty().isNotEmpty() },
                onPick = {
                    selectedDate = it
                    // A day of the neighbouring month turns the grid to that month.
                    yearMonth = it.yearMonth
                },
                monthHeader = EventDatePickerSlots.weekDaysMonthHeader,
            )
        }
        item(key = "day_title") {
            Column {
                HorizontalDivider(modifier = Modifier.padding(bottom = 8.dp))
                Text(
                    text = DateUtils.formatDate(selectedDate.toStartOfDayMillis()),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
        }
        if (dayEvents.isEmpty()) {
            item(key = "day_empty") {
                Text(
                    text = "В этот день событий нет",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        items(dayEvents, key = { it.event.id }) { item ->
            EventCard(item) { onEdit(item.event) }
        }
    }
}
