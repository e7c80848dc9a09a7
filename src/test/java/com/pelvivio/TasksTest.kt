/*
 * Tests the tasks tab through the screen, through TaskViewModel and through the pure filterTasks
 * function. family signs up a user, adds a second member and keeps a template task owned by the
 * user. store inserts copies of that template, each changed by a lambda, straight into the Room
 * DAO. The view-model test builds its own model instance and reads its state while running the
 * main looper by hand. It traces how task positions are chosen and renumbered, and that only a
 * task's creator may delete it.
 */
package com.pelvivio

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.pelvivio.data.local.entity.Task
import com.pelvivio.presentation.tasks.TaskViewModel
import com.pelvivio.presentation.tasks.filterTasks
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TasksTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val driver = AppDriver(compose)

    @Before
    fun fresh() {
        driver.clearPreferences()
    }

    /**
     * A fixed member id used as creator or assignee of seeded tasks. The visibility and delete
     * checks rely on it matching the member that family adds.
     */
    private val boris = "u-Борис"
    private lateinit var mine: Task

    /** Анна signs up, Борис joins her family, and the Tasks tab opens unless [tab] is false. */
    private fun family(tab: Boolean = true) {
        driver.start().signUp()
        val me = driver.me()
        driver.addMember("Борис")
        // The template has an empty id and title, so every stored task must set its own id and
        // title through a copy.
        mine = Task("", me.familyId, "", assignedTo = me.id, createdBy = me.id)
        if (tab) driver.openTab("Задачи")
    }

    /** Stores tasks as copies of one of Анна's own. */
    private fun store(vararg tasks: Task.() -> Task) = driver.db { taskDao().insertTasks(tasks.map { mine.it() }) }

    /**
     * A null creator keeps the template's creator, which is the signed-in user.
     */
    private fun task(id: String, title: String, position: Long = 0, by: String? = null): Task.() -> Task =
        { copy(id = id, title = title, position = position, createdBy = by ?: createdBy) }

    @Test
    fun seesActiveAndCompletedSectionsWithAnotherMembersPersonalTasksHidden() {
        family()
        driver.waitFor("Задач нет")
        // Storing only a completed task shows the all-done message instead of the empty one.
        store({ copy(id = "t1", title = "Вынести мусор", isCompleted = true) })
        driver.waitFor("Все задачи выполнены")
        store(task("t2", "Купить хлеб"), task("t3", "Починить кран", by = boris),
            { copy(id = "t4", title = "Секрет Бориса", isPersonal = true, createdBy = boris) })
        driver.waitFor("Активные")
        driver.waitFor("Купить хлеб")
        driver.waitFor("Починить кран")
        driver.click("Выполненные")
        driver.waitFor("Вынести мусор")
        compose.onNodeWithText("Секрет Бориса").assertDoesNotExist()
    }

    @Test
    fun addsTaskFromTheSheetAndRefusesAnEmptyTitle() {
        family()
        driver.addButton()
        driver.waitFor("Новая задача")
        compose.onNodeWithText("Добавить").assertIsNotEnabled()
        driver.type("Название", "Купить хлеб")
        driver.click("Высокий")
        driver.click("Борис")
        driver.click("Видно только вам")
        driver.click("Добавить")
        // One summary line shows both the high priority and the other member as assignee.
        driver.waitFor("Высокий · Исполнитель: Борис")
        driver.click("Личное")
        driver.waitFor("Купить хлеб")
    }

    @Test
    fun editsTaskAndUndoesTheChange() {
        family()
        store({ copy(id = "t1", title = "Купить хлеб", dueDate = 1_000L) })
        driver.click("Купить хлеб")
        driver.click("Высокий")
        driver.click("Видно только вам")
        driver.click("Сохранить")
        driver.waitFor("Высокий · Исполнитель: Анна")
        val saved = driver.db { taskDao().getTaskById("t1").first()!! }
        // The edit keeps the due date it did not touch, while priority and personal change.
        assertEquals(Triple("high", true, 1_000L), Triple(saved.priority, saved.isPersonal, saved.dueDate))
        driver.undo("Изменено: Купить хлеб")
        driver.waitFor("Обычный · Исполнитель: Анна")
    }

    @Test
    fun completesAndReopensTask() {
        family()
        store(task("t1", "Купить хлеб"))
        driver.waitFor("Купить хлеб")
        // Ticking the only active task leaves the active list empty.
        driver.tickBox("Купить хлеб").performClick()
        driver.waitFor("Все задачи выполнены")
        driver.click("Выполненные")
        driver.waitTicked("Купить хлеб")
        driver.tickBox("Купить хлеб").performClick()
        driver.waitTicked("Купить хлеб", on = false)
        driver.waitFor("Активные")
    }

    @Test
    fun creatorDeletesTaskAndUndoes() {
        family()
        store(task("t1", "Купить хлеб"), task("t2", "Починить кран", by = boris))
        driver.click("Починить кран")
        driver.waitFor("Редактирование задачи")
        // The other member's task opens with no delete button, and the sheet is closed by its
        // close icon.
        compose.onNodeWithText("Удалить").assertDoesNotExist()
        compose.onNodeWithContentDescription("Закрыть").performClick()
        driver.click("Купить хлеб")
        driver.click("Удалить")
        driver.waitFor("Удалить «Купить хлеб»?")
        driver.clickLast("Удалить")
        driver.gone("Купить хлеб")
        // The snackbar's undo action brings the deleted task back.
        driver.click("Отменить")
        driver.waitFor("Купить хлеб")
    }

    @Test
    fun reordersWithTheDragHandle() {
        family()
        store(task("a", "Первая", 1000), task("b", "Вторая", 2000), task("c", "Третья", 3000))
        driver.waitFor("Третья")
        // The first handle belongs to the task at 1000. Eight 10dp steps drag it about 80dp down,
        // past the second task but not past the third.
        compose.onAllNodesWithContentDescription("Перетащить", useUnmergedTree = true)[0].performTouchInput {
            down(center)
            repeat(8) { moveBy(Offset(0f, 10.dp.toPx())) }
            up()
        }
        compose.waitUntil(10_000) { driver.top("Вторая") < driver.top("Первая") && driver.top("Первая") < driver.top("Третья") }
    }

    @Test
    fun filtersByAssigneePersonalAndCompleted() {
        family()
        store(
            task("t1", "Купить хлеб"),
            { copy(id = "t2", title = "Починить кран", assignedTo = boris) },
            { copy(id = "t3", title = "Подарок", isPersonal = true) },
            { copy(id = "t4", title = "Вынести мусор", isCompleted = true) },
        )
        // Choosing an assignee happens in a sheet that is confirmed with its done button. After
        // that, the chip shows the chosen name, and tapping it reopens the sheet for a reset.
        driver.click("Исполнитель")
        driver.click("Борис")
        driver.click("Готово")
        driver.waitFor("Исполнитель: Борис")
        driver.gone("Купить хлеб")
        driver.waitFor("Починить кран")
        driver.click("Исполнитель: Борис")
        driver.click("Сбросить")
        driver.click("Готово")
        driver.click("Личное")
        driver.waitFor("Подарок")
        driver.gone("Купить хлеб")
        driver.click("Личное")
        driver.click("Выполненные")
        driver.waitFor("Вынести мусор")
        driver.click("Выполненные")
        driver.gone("Вынести мусор")
    }

    @Test
    fun filterTasksKeepsOnlyTasksPassingEveryCheck() {
        val t = Task("a", "f", "A", assignedTo = "me", createdBy = "me")
        val tasks = listOf(t, t.copy(id = "b", assignedTo = "bob"), t.copy(id = "p", isPersonal = true), t.copy(id = "d", isCompleted = true))
        // The three flags are the assignee (null means anyone), personal only, and whether
        // completed tasks are kept.
        fun ids(assignee: String?, personal: Boolean, completed: Boolean) = filterTasks(tasks, assignee, personal, completed).map { it.id }
        assertEquals(listOf("a", "b", "p", "d"), ids(null, false, true))
        assertEquals(listOf("a", "b", "p"), ids(null, false, false))
        assertEquals(listOf("a", "p", "d"), ids("me", false, true))
        assertEquals(listOf("p"), ids("me", true, false))
        // No task assigned to the second member is also personal, so both checks together leave
        // nothing.
        assertEquals(emptyList<String>(), ids("bob", true, true))
    }

    @Test
    fun viewModelSortsPlacesMovesAndLetsOnlyTheCreatorDelete() {
        // The Tasks tab stays closed: its snackbar would clear the undo entry this test reads.
        family(tab = false)
        // B at 1000, A at 2000 and the other member's C at 3000 are active. The completed task
        // keeps the template's position of 0.
        store(task("a", "A", 2000), task("b", "B", 1000), task("c", "C", 3000, by = boris), { copy(id = "done", title = "Done", isCompleted = true) })
        var created: TaskViewModel? = null
        driver.scenario!!.onActivity {
            // A fresh ViewModelStore gives a model of its own, created through the activity's
            // default factory and extras.
            created = ViewModelProvider(ViewModelStore(), it.defaultViewModelProviderFactory, it.defaultViewModelCreationExtras)[TaskViewModel::class.java]
        }
        val vm = created!!
        fun titles() = vm.uiState.value.tasks.map { it.title }
        fun order() = vm.uiState.value.tasks.joinToString { "${it.title} ${it.position}" }
        // The state is read, not the screen, so the main looper is run by hand.
        fun wait(check: () -> Boolean) = compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); check() }
        // Active ones by position, the completed one last although its position is the lowest.
        wait { order() == "B 1000, A 2000, C 3000, Done 0" }
        // A new task goes after the last active one; a blank assignee means the user.
        vm.addTask("D", "normal", "")
        // D gets 3000 + 1000 = 4000, one step past C, the last active task. The completed task is
        // not counted.
        wait { order() == "B 1000, A 2000, C 3000, D 4000, Done 0" }
        val d = vm.uiState.value.tasks.first { it.title == "D" }
        // The blank assignee passed to addTask was stored as the signed-in user's id.
        assertEquals(driver.me().id, d.assignedTo)
        // Past either end a move stops at that end; completed and unknown ids do not move.
        vm.moveTask("done", 0)
        vm.moveTask("none", 0)
        vm.moveTask("b", 99)
        // Only B moves, to the end, and the active tasks are renumbered in steps of 1000 from 0.
        // The completed task keeps position 0.
        wait { order() == "A 0, C 1000, D 2000, B 3000, Done 0" }
        vm.moveTask("b", -5)
        // A target below zero puts B first, and the positions are renumbered again.
        wait { order() == "B 0, A 1000, C 2000, D 3000, Done 0" }

        vm.deleteTask("c")
        // C was created by the other member, so its delete is refused with an error.
        wait { vm.uiState.value.error == "Удалить может только создатель задачи" }
        vm.deleteTask("b")
        wait { titles() == listOf("A", "C", "D", "Done") }
        // Deleting the user's own task removes it from the state and leaves an undo entry naming
        // it.
        assertEquals("Удалено: B", vm.undoEntry.value?.message)
        vm.undo()
        wait { "B" in titles() }

        // An edit that changes nothing offers no undo.
        vm.clearUndo()
        val a = vm.uiState.value.tasks.first { it.id == "a" }
        vm.updateTask(a)
        // The save is confirmed by a newer updatedAt before checking that no undo entry was made.
        wait { vm.uiState.value.tasks.first { it.id == "a" }.updatedAt > a.updatedAt }
        assertNull(vm.undoEntry.value)
    }
}
