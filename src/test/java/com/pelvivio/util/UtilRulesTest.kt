package com.pelvivio.util

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Under Robolectric like every test here: android-all is on the class path, and a plain test that
 * lets the Kotlin runtime probe android.os.Build outside the sandbox breaks the Robolectric tests
 * after it in the same JVM.
 */
@RunWith(RobolectricTestRunner::class)
class UtilRulesTest {
    private val zone = ZoneId.systemDefault()
    private fun at(y: Int, m: Int, d: Int, h: Int = 0, min: Int = 0): Long =
        LocalDateTime.of(y, m, d, h, min).atZone(zone).toInstant().toEpochMilli()
    private fun day(ms: Long): LocalDateTime =
        java.time.Instant.ofEpochMilli(ms).atZone(zone).toLocalDateTime()

    @Test
    fun nextOccurrenceFollowsEachRule() {
        val now = at(2026, 3, 10, 12)
        // Daily: today, even when the time has passed; a future base stays.
        assertEquals(at(2026, 3, 10, 8, 30), DateUtils.nextOccurrence("daily", at(2026, 1, 1), "08:30", now))
        assertEquals(at(2026, 3, 20, 9), DateUtils.nextOccurrence("daily", at(2026, 3, 20), "9:0", now))
        // Weekly: same weekday on or after today.
        assertEquals(at(2026, 3, 13), DateUtils.nextOccurrence("weekly", at(2026, 2, 27), null, now))
        assertEquals(at(2026, 3, 10), DateUtils.nextOccurrence("weekly", at(2026, 3, 3), null, now))
        // Unknown rule keeps the base date's own time; time parts are clamped.
        assertEquals(at(2026, 1, 1, 23, 59), DateUtils.nextOccurrence("hourly", at(2026, 1, 1, 5), "25:70", now))
        assertEquals(at(2026, 1, 1, 5), DateUtils.nextOccurrence(null, at(2026, 1, 1, 5), "later", now))
    }

    @Test
    fun monthlyClampsToMonthEndAndKeepsTheStoredDay() {
        val base = at(2026, 1, 31)
        assertEquals(LocalDate.of(2026, 2, 28), day(DateUtils.nextMonthlyOccurrence(base, null, at(2026, 2, 5))).toLocalDate())
        assertEquals(LocalDate.of(2026, 3, 31), day(DateUtils.nextMonthlyOccurrence(base, null, at(2026, 3, 1))).toLocalDate())
        assertEquals(LocalDate.of(2026, 4, 30), day(DateUtils.nextMonthlyOccurrence(base, null, at(2026, 4, 2))).toLocalDate())
        // December rolls into January of the next year.
        assertEquals(LocalDate.of(2027, 1, 15), day(DateUtils.nextMonthlyOccurrence(at(2026, 5, 15), null, at(2026, 12, 16))).toLocalDate())
    }

    @Test
    fun yearlyFeb29FallsBackToFeb28InCommonYears() {
        val base = at(2024, 2, 29)
        assertEquals(LocalDateTime.of(2026, 2, 28, 10, 0), day(DateUtils.nextYearlyOccurrence(base, "10:00", at(2026, 1, 5))))
        assertEquals(LocalDate.of(2028, 2, 29), day(DateUtils.nextYearlyOccurrence(base, null, at(2027, 3, 1))).toLocalDate())
        // An occurrence earlier today still counts.
        assertEquals(at(2026, 6, 1, 7), DateUtils.nextYearlyOccurrence(at(2020, 6, 1), "07:00", at(2026, 6, 1, 20)))
        assertTrue(DateUtils.isRecurringRule("yearly"))
        assertFalse(DateUtils.isRecurringRule("hourly"))
        assertEquals(null, DateUtils.normalizeRule("hourly"))
    }

    @Test
    fun inviteCodeIsThreeLettersThenThreeDigits() {
        repeat(50) {
            val code = IdGenerator.generateInviteCode()
            assertTrue(code, Regex("[A-HJ-NP-Z]{3}[0-9]{3}").matches(code))
        }
    }

    @Test
    fun linkParserFindsSchemeAndBareLinksInOrder() {
        val text = "См. t.me/chan). и https://example.com/a?b=1, почта me@mail.ru, файл notes.txt, www.site.io"
        val links = LinkParser.findLinks(text)
        assertEquals(listOf("https://t.me/chan", "https://example.com/a?b=1", "https://www.site.io"), links.map { it.url })
        assertEquals("t.me/chan", text.substring(links[0].start, links[0].end))
        assertEquals(listOf("https://example.zz/a"), LinkParser.findLinks("example.zz/a").map { it.url })
        assertTrue(LinkParser.findLinks("   ").isEmpty())
        assertEquals("http://x.ru", LinkParser.toUrl("http://x.ru"))
    }
}
