/*
 * Computes local day boundaries, Russian-locale date strings and the next date of repeating
 * events, all in the default time zone. nextOccurrence dispatches by rule string to a helper that
 * finds the first matching day whose start is not before today's start. applyTime then stamps the
 * "HH:mm" time onto that day. Since the check is per day, an occurrence whose time has already
 * passed today is still returned for today.
 */
package com.pelvivio.util

import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {
    /**
     * Truncates to local midnight, e.g. 14:35 becomes 00:00 of the same day; isToday,
     * combineDateTime and the recurrence helpers rely on it.
     */
    fun getStartOfDay(timestamp: Long): Long {
        val calendar = Calendar.getInstance().apply {
            timeInMillis = timestamp
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return calendar.timeInMillis
    }

    /**
     * Last millisecond of the same local day, so getStartOfDay to this is an inclusive whole-day
     * range.
     */
    fun getEndOfDay(timestamp: Long): Long {
        val calendar = Calendar.getInstance().apply {
            timeInMillis = timestamp
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
            set(Calendar.SECOND, 59)
            set(Calendar.MILLISECOND, 999)
        }
        return calendar.timeInMillis
    }

    fun formatDate(timestamp: Long): String = SimpleDateFormat("d MMMM yyyy", Locale("ru")).format(Date(timestamp))

    fun formatDateTime(timestamp: Long): String = SimpleDateFormat("d MMMM, HH:mm", Locale("ru")).format(Date(timestamp))

    /**
     * Compares day starts, not a 24-hour window, so yesterday at 23:59 gives false.
     */
    fun isToday(timestamp: Long): Boolean {
        val today = getStartOfDay(System.currentTimeMillis())
        val target = getStartOfDay(timestamp)
        return today == target
    }

    /**
     * Calendar.add rolls over months and keeps the time of day, e.g. 30 Jan plus 3 gives 2 Feb.
     */
    fun addDays(timestamp: Long, days: Int): Long {
        val calendar = Calendar.getInstance().apply {
            timeInMillis = timestamp
            add(Calendar.DAY_OF_MONTH, days)
        }
        return calendar.timeInMillis
    }

    private val RU_LOCALE: Locale = Locale("ru")

    fun formatEventDateTime(date: Long, time: String?): String {
        // Lower-casing with the same locale forces the weekday name into lower case; a blank time
        // is left out.
        val dateStr = SimpleDateFormat("dd.MM.yy (EEE)", RU_LOCALE).format(Date(date)).lowercase(RU_LOCALE)
        return if (!time.isNullOrBlank()) "$dateStr, $time" else dateStr
    }

    /**
     * Clamps before padding: (7, 5) gives "07:05" and (24, 75) gives "23:59".
     */
    fun formatTime(hour: Int, minute: Int): String = "%02d:%02d".format(hour.coerceIn(0, 23), minute.coerceIn(0, 59))

    // ---- Recurrence ----

    const val RULE_YEARLY = "yearly"
    const val RULE_MONTHLY = "monthly"
    const val RULE_WEEKLY  = "weekly"
    const val RULE_DAILY   = "daily"

    /** Known, supported repeat rules. Null means "no repetition". */
    private val KNOWN_RULES = setOf(RULE_DAILY, RULE_WEEKLY, RULE_MONTHLY, RULE_YEARLY)

    /**
     * Null or a differently cased string such as "Weekly" gives false, since set membership is
     * exact.
     */
    fun isRecurringRule(recurrenceRule: String?): Boolean = recurrenceRule in KNOWN_RULES

    /** Returns the rule if supported, otherwise null. */
    fun normalizeRule(recurrenceRule: String?): String? =
        recurrenceRule?.takeIf { it in KNOWN_RULES }

    fun dayStart(date: LocalDate, zone: ZoneId): Long =
        date.atStartOfDay(zone).toInstant().toEpochMilli()

    /**
     * Yearly occurrence: same month & day-of-month as [baseDate].
     * Returns the first one >= today.
     */
    fun nextYearlyOccurrence(baseDate: Long, time: String?, now: Long = System.currentTimeMillis()): Long {
        val baseCal = Calendar.getInstance().apply { timeInMillis = baseDate }
        val month    = baseCal.get(Calendar.MONTH)
        val dayOfMonth = baseCal.get(Calendar.DAY_OF_MONTH)
        val todayStart = getStartOfDay(now)

        // Starting at the base year makes a future baseDate return its own day. With base 29 Feb
        // 2024 and now 10 Mar 2025, it tries 29 Feb 2024 and 28 Feb 2025, then returns 28 Feb
        // 2026.
        var year = baseCal.get(Calendar.YEAR)
        while (true) {
            val candidateMs = dayStartOfYear(year, month, dayOfMonth)
            if (candidateMs >= todayStart) return applyTime(candidateMs, time)
            year++
        }
    }

    /**
     * Monthly occurrence: same day-of-month as [baseDate].
     * Returns the first one >= today.
     */
    fun nextMonthlyOccurrence(baseDate: Long, time: String?, now: Long = System.currentTimeMillis()): Long {
        val baseCal = Calendar.getInstance().apply { timeInMillis = baseDate }
        val dayOfMonth = baseCal.get(Calendar.DAY_OF_MONTH)
        val todayStart = getStartOfDay(now)

        var year = baseCal.get(Calendar.YEAR)
        var month = baseCal.get(Calendar.MONTH)
        while (true) {
            // Base 31 Jan 2025 with now 15 Apr 2025 tries 31 Jan, 28 Feb and 31 Mar, then returns
            // 30 Apr.
            val candidateMs = dayStartOfMonth(year, month, dayOfMonth)
            if (candidateMs >= todayStart) return applyTime(candidateMs, time)
            // Months are zero-based, so December (11) rolls over to January of the next year.
            if (month == 11) { year++; month = 0 } else month++
        }
    }

    /**
     * Daily occurrence — repeats every calendar day starting from [baseDate].
     * Returns [time] on today, or on baseDate's day if that is in the future.
     */
    fun nextDailyOccurrence(baseDate: Long, time: String?, now: Long = System.currentTimeMillis()): Long {
        val zone      = ZoneId.systemDefault()
        val today     = Instant.ofEpochMilli(now).atZone(zone).toLocalDate()
        val startDate = Instant.ofEpochMilli(baseDate).atZone(zone).toLocalDate()
        val targetDay = if (startDate.isAfter(today)) startDate else today
        return combineDateTime(dayStart(targetDay, zone), time)
    }

    /**
     * Weekly occurrence — repeats every 7 days from [baseDate].
     * Anchors on the same weekday: finds the next occurrence >= today.
     */
    fun nextWeeklyOccurrence(baseDate: Long, time: String?, now: Long = System.currentTimeMillis()): Long {
        val zone      = ZoneId.systemDefault()
        val today     = Instant.ofEpochMilli(now).atZone(zone).toLocalDate()
        var day       = Instant.ofEpochMilli(baseDate).atZone(zone).toLocalDate()
        if (day.isBefore(today)) {
            // Advance by whole weeks until >= today
            val weeksBack = java.time.temporal.ChronoUnit.WEEKS.between(day, today)
            day = day.plusWeeks(weeksBack)
            if (day.isBefore(today)) day = day.plusWeeks(1)
        }
        return combineDateTime(dayStart(day, zone), time)
    }

    /**
     * Main dispatcher: given a [recurrenceRule], returns the next occurrence epoch-ms.
     * For other / null rules applies [time] to [baseDate] directly.
     */
    fun nextOccurrence(recurrenceRule: String?, baseDate: Long, time: String?, now: Long = System.currentTimeMillis()): Long =
        when (recurrenceRule) {
            // Any other rule, null included, keeps baseDate's own day; if time parses, its hour
            // and minute are replaced and its seconds are zeroed.
            RULE_DAILY   -> nextDailyOccurrence(baseDate, time, now)
            RULE_WEEKLY  -> nextWeeklyOccurrence(baseDate, time, now)
            RULE_MONTHLY -> nextMonthlyOccurrence(baseDate, time, now)
            RULE_YEARLY  -> nextYearlyOccurrence(baseDate, time, now)
            else         -> applyTime(baseDate, time)
        }

    /**
     * Unlike the fallback branch of nextOccurrence, truncates to midnight first.
     */
    fun combineDateTime(date: Long, time: String?): Long = applyTime(getStartOfDay(date), time)

    private fun dayStartOfYear(year: Int, month: Int, day: Int): Long {
        // clear() zeroes the time fields, and the day is clamped to the month's actual length,
        // e.g. 31 in April becomes 30.
        val cal = Calendar.getInstance().apply {
            clear()
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month)
            set(Calendar.DAY_OF_MONTH, 1)
            // Clamp day to last day of that month (Feb 29 → Feb 28)
            val lastDay = getActualMaximum(Calendar.DAY_OF_MONTH)
            set(Calendar.DAY_OF_MONTH, day.coerceAtMost(lastDay))
        }
        return getStartOfDay(cal.timeInMillis)
    }

    private fun dayStartOfMonth(year: Int, month: Int, day: Int): Long =
        dayStartOfYear(year, month, day)

    /**
     * "9:5" gives 09:05 and "25:70" clamps to 23:59. Extra ":ss" parts are ignored, and a missing
     * or non-numeric hour or minute returns dayStart unchanged.
     */
    private fun applyTime(dayStart: Long, time: String?): Long {
        if (time.isNullOrBlank()) return dayStart
        val parts = time.split(":")
        val h = parts.getOrNull(0)?.toIntOrNull() ?: return dayStart
        val m = parts.getOrNull(1)?.toIntOrNull() ?: return dayStart
        return Calendar.getInstance().apply {
            timeInMillis = dayStart
            set(Calendar.HOUR_OF_DAY, h.coerceIn(0, 23))
            set(Calendar.MINUTE, m.coerceIn(0, 59))
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }
}
