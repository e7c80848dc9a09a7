/*
 * Exercises the calendar screen. Seeded events land in today, tomorrow, later and past sections,
 * and filters narrow them. The add and edit dialogs write the expected row and offer undo, and
 * sections follow the clock and time zone when the app returns to the front. Most tests go through
 * the UI via AppDriver. The last calls CalendarViewModel's buildSections, selectVisible and
 * applyTime directly with fixed lists. open must run before event, because event reads the me and
 * family fields that open sets.
 */
package com.pelvivio

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import com.pelvivio.data.local.entity.Event
import com.pelvivio.presentation.calendar.CalendarFilters
import com.pelvivio.presentation.calendar.CalendarViewModel
import com.pelvivio.util.DateUtils
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** 320dp wide: on wider Robolectric screens a dialog holding a text field never gets idle (robolectric#8460). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "+w320dp")
class CalendarTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val driver = AppDriver(compose)
    /**
     * Set by open from the signed-in user. Building an event before open fails on the
     * uninitialised field.
     */
    private lateinit var me: String
    private lateinit var family: String
    private val boris = "u-Борис"
    /**
     * A getter, so each use reads the clock again; a test that runs across midnight would see two
     * different days.
     */
    private val today get() = DateUtils.getStartOfDay(System.currentTimeMillis())

    @Before
    fun fresh() = driver.clearPreferences()

    private fun open() = driver.open("Календарь", "Борис").let { me = it.id; family = it.familyId!! }

    /**
     * The title doubles as the id, so titles seeded together must differ. people defaults to a
     * list holding only the creator.
     */
    private fun event(
        title: String, days: Int = 0, time: String? = null, rule: String? = null, by: String = me,
        personal: Boolean = false, people: List<String> = listOf(by),
    ) = Event(
        id = title, familyId = family, title = title, date = DateUtils.addDays(today, days), time = time,
        isRecurring = rule != null, recurrenceRule = rule, participants = people, isPersonal = personal, createdBy = by,
    )

    /**
     * Inserts straight into the database, so the screen shows the rows only once its observed data
     * updates; tests wait for a title before reading positions.
     */
    private fun seed(vararg events: Event) = driver.db { events.forEach { eventDao().insertEvent(it) } }

    /** A section title, not the tab of the same name. */
    private fun section(title: String) = compose.onNode(hasText(title) and !isSelectable()).fetchSemanticsNode().boundsInRoot.top

    /**
     * Passes only if the tops are already ascending, that is, if the nodes appear on screen top to
     * bottom in the order given.
     */
    private fun inOrder(vararg tops: Float) = assertEquals(tops.sorted(), tops.toList())

    @Test
    fun eventsInSectionsWithTimeRecurrenceAndParticipants() {
        open()
        driver.waitFor("Событий нет")
        // Days are relative to today: one event today at 10:00 with two participants, one
        // tomorrow, a weekly one that began ten days ago, and a one-off from three days ago.
        seed(
            event("Врач", time = "10:00", people = listOf(me, boris)), event("Школа", 1),
            event("Йога", -10, rule = "weekly"), event("Собрание", -3),
        )
        driver.waitFor("Собрание")
        // The weekly event that began ten days ago is listed under later, not past, so its next
        // occurrence, not its first date, decides its section.
        inOrder(
            section("Сегодня"), driver.top("Врач"), section("Завтра"), driver.top("Школа"),
            section("Позже"), driver.top("Йога"), section("Прошедшие"), driver.top("Собрание"),
        )
        driver.waitFor(DateUtils.formatEventDateTime(today, "10:00"))
        driver.waitFor("Участники: Анна, Борис")
        driver.waitFor("Каждую неделю")
    }

    @Test
    fun switchListAndMonthViewAndOpenEventFromEach() {
        open()
        seed(event("Врач", time = "10:00"))
        // Switches to the month grid, which shows today's date; the event must still open its
        // editor from there.
        compose.onNodeWithContentDescription("Показать календарь").performClick()
        driver.waitFor(DateUtils.formatDate(today))
        driver.click("Врач")
        driver.waitFor("Редактирование события")
        driver.click("Отмена")
        compose.onNodeWithContentDescription("Показать список").performClick()
        // Called for its check only: fetchSemanticsNode fails if the list's section header is not
        // on screen.
        section("Сегодня")
        driver.click("Врач")
        driver.waitFor("Редактирование события")
    }

    @Test
    fun filterPastRecurringParticipantsAndPersonal() {
        open()
        seed(
            event("Собрание", -3), event("Йога", -10, rule = "weekly"), event("Футбол", 1, by = boris),
            event("Секрет", 2, personal = true),
        )
        driver.waitFor("Собрание")
        // Hiding past events also removes the now empty past header.
        driver.click("Без прошедших")
        driver.gone("Собрание"); driver.gone("Прошедшие")
        driver.click("Повторяющиеся")
        driver.gone("Йога")
        // Selecting one participant leaves only events that list them. The personal event lists
        // only the signed-in user, so it goes, and the chip shows a count of one.
        driver.click("Участники")
        driver.click("Борис")
        driver.click("Готово")
        driver.waitFor("Участники: 1")
        driver.gone("Секрет"); driver.waitFor("Футбол")
        driver.click("Участники: 1")
        // Resetting clears the participant filter, so the personal filter is then checked on its
        // own.
        driver.click("Сбросить")
        driver.click("Готово")
        driver.click("Личное")
        driver.gone("Футбол"); driver.waitFor("Секрет")
    }

    @Test
    fun addEventWithDateRecurrenceParticipantsAndPersonalEmptyTitleRefused() {
        open()
        driver.addButton()
        driver.waitFor("Новое событие")
        // The dialog's add button is the last node with that text, and it stays disabled while the
        // title is empty.
        compose.onAllNodesWithText("Добавить").onLast().assertIsNotEnabled()
        driver.type("Название", "Концерт")
        // The date field shows today as dd.MM.yyyy. Tapping it opens the picker, which is moved
        // one month on and set to the 15th.
        driver.click(java.text.SimpleDateFormat("dd.MM.yyyy").format(java.util.Date(today)))
        compose.onNodeWithContentDescription("Следующий месяц").performClick()
        driver.click("15")
        driver.clickLast("ОК")
        driver.click("09:00")
        // In the time picker the third and fourth editable nodes take the hour and minute, giving
        // 18:30.
        compose.onAllNodes(hasSetTextAction()).let { it[2].performTextReplacement("18"); it[3].performTextReplacement("30") }
        driver.clickLast("ОК")
        driver.waitFor("18:30")
        driver.click("Не повторяется")
        driver.click("Каждый месяц, 15 числа")
        driver.clickLast("ОК")
        driver.waitFor("Повторяется")
        driver.click("Борис")
        driver.clickLast("Личное")
        driver.clickLast("Добавить")
        driver.waitFor("Концерт")
        driver.waitFor("Каждый месяц")
        // Local midnight of the 15th of next month in the default zone; the stored date must equal
        // it.
        val day = LocalDate.now().plusMonths(1).withDayOfMonth(15).atStartOfDay(TimeZone.getDefault().toZoneId()).toInstant().toEpochMilli()
        assertEquals(
            listOf(day, "18:30", true, "monthly", listOf(me, boris), true),
            driver.db { eventDao().getAllEventsForFamily(family) }.single().run { listOf(date, time, isRecurring, recurrenceRule, participants, isPersonal) },
        )
    }

    @Test
    fun editWithUndoAndDeleteByCreatorOnlyWithUndo() {
        open()
        seed(event("Врач"), event("Футбол", 1, by = boris))
        driver.click("Врач")
        driver.replace("Название", "Стоматолог")
        driver.click("Сохранить")
        driver.waitFor("Стоматолог")
        driver.undo("Изменено: Стоматолог")
        driver.waitFor("Врач")
        driver.click("Врач")
        driver.click("Удалить")
        driver.clickLast("Удалить")
        driver.gone("Врач")
        driver.undo("Удалено: Врач")
        driver.waitFor("Врач")
        driver.click("Футбол")
        driver.waitFor("Редактирование события")
        // An event created by another user opens for editing but offers no delete button.
        compose.onAllNodesWithText("Удалить").assertCountEquals(0)
    }

    @Test
    fun sectionsFollowTheDayWhenTheAppComesBack() {
        val zone = TimeZone.getDefault()
        fun zoneAt(hours: Int) = TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(hours)))
        try {
            // A zone where it is 22:xx now; the event is at the coming midnight, so "tomorrow".
            val utcHour = Instant.now().atZone(ZoneOffset.UTC).hour
            // Finds the whole-hour offset at which the local hour is 22, kept within twelve hours
            // of UTC. For example, at 03:00 UTC floorMod(19, 24) is 19, which is above 12, so the
            // shift is -5 and the local time at UTC-5 is 22:00.
            val shift = Math.floorMod(22 - utcHour, 24).let { if (it > 12) it - 24 else it }
            zoneAt(shift)
            open()
            // Dated at the coming local midnight, about two hours away, so it shows under
            // tomorrow.
            seed(event("Врач", 1))
            driver.waitFor("Врач")
            section("Завтра")
            // Four hours west the same instants fall on one day: back in the app, it is "today".
            driver.scenario!!.moveToState(Lifecycle.State.STARTED)
            // The zone changes while the app is stopped. In the example, midnight at UTC-5 is
            // 20:00 of the same day at UTC-9, so on resume the event must be today and the
            // tomorrow header must go.
            zoneAt(shift - 4)
            driver.scenario!!.moveToState(Lifecycle.State.RESUMED)
            driver.gone("Завтра")
            inOrder(section("Сегодня"), driver.top("Врач"))
        } finally {
            // Restores the zone so that later tests in the same process are not shifted.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun sectionsVisibilityAndTimeRules() {
        open()
        val vm = driver.model<CalendarViewModel>()
        val now = System.currentTimeMillis()
        val events = listOf(
            event("сегодня", time = "23:30"), event("завтра", 1, time = "00:10"), event("позже", 5),
            event("прошло", -2), event("плохое правило", -3, rule = "hourly"), event("каждый день", -100, "07:00", "daily"),
        )
        // Calls the section builder with no other inputs and returns each section key with its
        // event titles in display order.
        fun sections(filters: CalendarFilters = CalendarFilters(), at: Long = now) =
            vm.buildSections(events, emptyList(), filters, at).map { s -> s.key to s.events.map { it.event.title } }
        // The daily event that began 100 days ago, at 07:00, comes before the 23:30 event in
        // today. The unknown hourly rule lands in past, and past lists the two-day-old event
        // before the three-day-old one.
        assertEquals(
            listOf(
                "today" to listOf("каждый день", "сегодня"), "tomorrow" to listOf("завтра"), "later" to listOf("позже"),
                "past" to listOf("прошло", "плохое правило"),
            ),
            sections(),
        )
        // hidePast drops the past section entirely.
        assertEquals(listOf("today", "tomorrow", "later"), sections(CalendarFilters(hidePast = true)).map { it.first })
        // A month on, the repeating event (its occurrence counted from today) is still not past.
        assertEquals(listOf("later" to listOf("каждый день")), sections(at = DateUtils.addDays(now, 30)).filter { it.first != "past" })

        // Another's personal event is seen only by its participants; filters narrow the rest.
        val mixed = listOf(
            event("чужое", by = boris, personal = true), event("со мной", by = boris, personal = true, people = listOf(boris, me)),
            event("общее", people = listOf(me, boris)), event("каждый день", rule = "daily"), event("плохое правило", rule = "hourly"),
        )
        fun visible(filters: CalendarFilters) = vm.selectVisible(mixed, emptyList(), filters).map { it.event.title }
        // The other user's personal event that omits the signed-in user is missing from the result
        // under every filter tried here.
        assertEquals(listOf("со мной", "общее", "каждый день", "плохое правило"), visible(CalendarFilters()))
        // Turning anniversaries off hides the daily recurring event but not the one with the
        // unknown rule.
        assertEquals(listOf("со мной", "общее", "плохое правило"), visible(CalendarFilters(showAnniversaries = false)))
        // With both ids selected, only the events that list both of them remain.
        assertEquals(listOf("со мной", "общее"), visible(CalendarFilters(participantIds = setOf(me, boris))))
        assertEquals(listOf("со мной"), visible(CalendarFilters(onlyPersonal = true)))

        // 9:5 means 9 × 60 + 5 = 545 minutes, added to the day's start as 32,700,000 ms.
        assertEquals(today + (9 * 60 + 5) * 60_000L, vm.applyTime(today, "9:5"))
        // The out-of-range 25:70 comes back as 23:59.
        assertEquals(today + (23 * 60 + 59) * 60_000L, vm.applyTime(today, "25:70"))
        // An hour with no minutes, or no time at all, leaves the day's start unchanged.
        assertEquals(listOf(today, today), listOf(vm.applyTime(today, "9"), vm.applyTime(today, null)))
    }
}
