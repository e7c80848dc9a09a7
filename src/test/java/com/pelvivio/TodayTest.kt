/*
 * Robolectric tests of the home screen's "today" view and the rules behind it. The UI tests sign
 * up through AppDriver, write tasks, events and shopping items straight into the local database,
 * and then wait until the expected texts appear. The last two tests call HomeUiState and the
 * top-level visibility and day functions directly, with no UI. Every item's day is computed from
 * `today`, the start of the current day, so the same checks pass on any run date. Preferences are
 * cleared before each test.
 */
package com.pelvivio

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.pelvivio.data.local.entity.Event
import com.pelvivio.data.local.entity.ShoppingItem
import com.pelvivio.data.local.entity.Task
import com.pelvivio.presentation.home.HomeUiState
import com.pelvivio.presentation.home.isEventOnDay
import com.pelvivio.presentation.home.isEventVisibleForUser
import com.pelvivio.presentation.home.isVisibleForUser
import com.pelvivio.util.DateUtils
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class TodayTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val driver = AppDriver(compose)
    /**
     * Start of the current day. Every seeded date is this value or is derived from it with
     * DateUtils.addDays, so "today", "tomorrow" and "a week ago" follow the run date.
     */
    private val today = DateUtils.getStartOfDay(System.currentTimeMillis())

    @Before
    fun fresh() {
        // Each test then starts without preferences stored by an earlier test.
        driver.clearPreferences()
    }

    /**
     * Writes all three lists in one database block. The defaults are empty, so a caller passes
     * only the kinds it needs, by name if it skips one.
     */
    private fun seed(tasks: List<Task> = emptyList(), events: List<Event> = emptyList(), items: List<ShoppingItem> = emptyList()) =
        driver.db { taskDao().insertTasks(tasks); eventDao().insertEvents(events); shoppingItemDao().insertShoppingItems(items) }

    @Test
    fun seesTheDayWithAnotherMembersPersonalItemsHidden() {
        driver.start().signUp()
        // The empty-day message shows that the home screen is already up before seeding, so the
        // items that appear later reach it through database updates.
        driver.waitFor("На сегодня ничего нет")
        val me = driver.me().id
        val boris = driver.addMember("Борис").id
        // Signing up must have given the user a family. The `!!` fails the test here if it did
        // not.
        val f = driver.me().familyId!!
        // Expected result: t1 is high priority and shows. t2 is normal priority and stays hidden.
        // t3 is another member's personal task and stays hidden. e1 is today. e2 is weekly and
        // started 7 days ago, so it falls on today. e3 is tomorrow and stays hidden. e4 is another
        // member's personal event. s1 is urgent and shows. s2 is not urgent. s3 is another
        // member's personal item.
        seed(
            listOf(
                Task("t1", f, "Оплатить счета", priority = "high", createdBy = boris),
                Task("t2", f, "Полить цветы", createdBy = me),
                Task("t3", f, "Подарок Анне", priority = "high", isPersonal = true, createdBy = boris),
            ),
            listOf(
                Event("e1", f, "Врач", date = today, time = "10:00"),
                Event("e2", f, "Зарядка", date = DateUtils.addDays(today, -7), isRecurring = true, recurrenceRule = "weekly"),
                Event("e3", f, "Театр", date = DateUtils.addDays(today, 1)),
                Event("e4", f, "Сюрприз", date = today, isPersonal = true, createdBy = boris),
            ),
            listOf(
                ShoppingItem("s1", f, "Молоко", "groceries", isUrgent = true, createdBy = me),
                ShoppingItem("s2", f, "Хлеб", "groceries", createdBy = me),
                ShoppingItem("s3", f, "Розы", "household", isUrgent = true, isPersonal = true, createdBy = boris),
            ),
        )
        // The section headers are checked along with the items, since each section appears only
        // when it has content.
        for (shown in listOf("Важные задачи", "Оплатить счета", "События сегодня", "Врач", "Зарядка", "Важные покупки", "Молоко")) {
            driver.waitFor(shown)
        }
        // The absence checks run only after every shown text has been waited for, so the screen
        // has caught up with the database before assertDoesNotExist, which does not wait.
        for (hidden in listOf("На сегодня ничего нет", "Полить цветы", "Подарок Анне", "Театр", "Сюрприз", "Хлеб", "Розы")) {
            compose.onNodeWithText(hidden).assertDoesNotExist()
        }
    }

    @Test
    fun tickedTaskAndPurchaseChangeInTheirTabs() {
        driver.start().signUp()
        val me = driver.me()
        seed(
            listOf(Task("t1", me.familyId, "Оплатить счета", priority = "high", createdBy = me.id)),
            items = listOf(ShoppingItem("s1", me.familyId!!, "Молоко", "groceries", isUrgent = true, createdBy = me.id)),
        )
        for (title in listOf("Оплатить счета", "Молоко")) {
            // Each row is toggled on, off and on again, with a wait for the checkbox state after
            // each click. Both items therefore end up completed.
            for (on in listOf(true, false, true)) {
                driver.waitFor(title)
                driver.tickBox(title).performClick()
                driver.waitTicked(title, on)
            }
        }
        driver.openTab("Задачи")
        // The only task is now done, so the Tasks tab shows its all-done message and the task is
        // found under the completed filter.
        driver.waitFor("Все задачи выполнены")
        driver.click("Выполненные")
        driver.waitTicked("Оплатить счета")
        driver.openTab("Покупки")
        driver.click("Выполненные")
        driver.waitTicked("Молоко")
    }

    /** Robolectric never idles a dialog holding a text field on a window wider than 320dp (robolectric#8460). */
    @Test
    @Config(qualifiers = "w320dp-h891dp-xhdpi")
    fun addsTaskEventAndPurchaseFromTheAddDialog() {
        driver.start().signUp()
        driver.addButton()
        driver.click("Новая задача")
        // With the title still empty the confirm button is disabled.
        compose.onNodeWithText("Добавить").assertIsNotEnabled()
        driver.type("Что сделать?", "Купить билеты")
        driver.click("Высокий")
        driver.click("Добавить")
        driver.waitFor("Важные задачи")
        driver.waitFor("Купить билеты")

        driver.addButton()
        driver.click("Новое событие")
        driver.type("Название", "Йога")
        // The date field shows today's date as dd.MM.yyyy. Clicking that text opens the date
        // picker.
        driver.click(SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date(today)))
        compose.onNodeWithContentDescription("Предыдущий месяц").performClick()
        driver.click("15")
        driver.click("ОК")
        // After choosing day 15 of the previous month, the field must show that date in the same
        // pattern.
        driver.waitFor(LocalDate.now().minusMonths(1).withDayOfMonth(15).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")))
        driver.click("09:00")
        // The time picker shows hour and minute as separate text inputs, found by their current
        // "09" and "00". They are replaced to give 07:30.
        compose.onNode(hasSetTextAction() and hasText("09")).performTextReplacement("07")
        compose.onNode(hasSetTextAction() and hasText("00")).performTextReplacement("30")
        driver.click("ОК")
        driver.click("Не повторяется")
        driver.click("Каждый день")
        driver.click("ОК")
        driver.click("Добавить")
        driver.waitFor("События сегодня")
        driver.waitFor("Йога")
        driver.waitFor("07:30")

        driver.addButton()
        driver.click("Новая покупка")
        driver.type("Что купить?", "Батарейки")
        // Marking the purchase important is what puts it into the home screen's important
        // purchases section.
        driver.click("Важная (покажется на главном)")
        driver.click("Добавить")
        driver.waitFor("Важные покупки")
        driver.waitFor("Батарейки")

        // Each item created from the home screen must also be listed in its own tab.
        for ((tab, title) in listOf("Задачи" to "Купить билеты", "Календарь" to "Йога", "Покупки" to "Батарейки")) {
            driver.openTab(tab)
            driver.waitFor(title)
        }
    }

    @Test
    fun importantTodayAndUrgentRules() {
        val task = Task("t", "f", "Задача", priority = "high", createdBy = "a")
        val item = ShoppingItem("s", "f", "Молоко", "groceries", isUrgent = true, createdBy = "a")
        // Three tasks: only the high-priority, not completed one counts as important. Three items:
        // only the urgent, not bought one counts as urgent. Events are passed late first and must
        // come back ordered by time.
        val state = HomeUiState(
            todayTasks = listOf(task, task.copy(id = "done", isCompleted = true), task.copy(id = "n", priority = "normal")),
            shoppingItems = listOf(item, item.copy(id = "bought", isCompleted = true), item.copy(id = "plain", isUrgent = false)),
            todayEvents = listOf(Event("late", "f", "Поздно", date = today, time = "18:00"), Event("early", "f", "Рано", date = today, time = "08:00")),
        )
        assertEquals(listOf("t"), state.importantTasks.map { it.id })
        assertEquals(listOf("s"), state.urgentItems.map { it.id })
        assertEquals(listOf("early", "late"), state.upcomingEvents.map { it.id })

        // The date is one hour after the start of today. It still matches today, so days are
        // compared, not exact timestamps.
        val once = Event("o", "f", "Разовое", date = today + 3_600_000)
        assertTrue(isEventOnDay(once, today))
        assertFalse(isEventOnDay(once, DateUtils.addDays(today, 1)))
        // A weekly series starting 14 days ago hits today (a multiple of 7) but not today+3. It
        // does not hit today-21, which is before the series starts.
        val weekly = once.copy(date = DateUtils.addDays(today, -14), isRecurring = true, recurrenceRule = "weekly")
        assertTrue(isEventOnDay(weekly, today))
        assertFalse(isEventOnDay(weekly, DateUtils.addDays(today, 3)))
        assertFalse(isEventOnDay(weekly, DateUtils.addDays(today, -21)))
        // A daily series starting in two days does not cover today, which lies before its start.
        // It does cover today+5.
        val daily = once.copy(date = DateUtils.addDays(today, 2), isRecurring = true, recurrenceRule = "daily")
        assertFalse(isEventOnDay(daily, today))
        assertTrue(isEventOnDay(daily, DateUtils.addDays(today, 5)))
        // A rule the app does not know makes no series: the event keeps its own day.
        assertFalse(isEventOnDay(weekly.copy(recurrenceRule = "hourly"), today))
    }

    @Test
    fun personalItemsAreSeenByTheirCreatorAndEventParticipantsOnly() {
        // With the first argument false the result is true whatever the other two are. With it
        // true, the result is true only when the second argument equals the third, and a null
        // second argument gives false.
        assertTrue(isVisibleForUser(false, "b", "a"))
        assertTrue(isVisibleForUser(true, "a", "a"))
        assertFalse(isVisibleForUser(true, "b", "a"))
        assertFalse(isVisibleForUser(true, null, "a"))
        // A personal event is hidden from everyone except its creator and anyone listed in
        // participants. Once isPersonal is false it is visible to every user.
        val event = Event("e", "f", "Сюрприз", date = today, isPersonal = true, createdBy = "b")
        assertFalse(isEventVisibleForUser(event, "a"))
        assertTrue(isEventVisibleForUser(event, "b"))
        assertTrue(isEventVisibleForUser(event.copy(participants = listOf("a")), "a"))
        assertTrue(isEventVisibleForUser(event.copy(isPersonal = false), "a"))
    }
}
