/*
 * Tests the shopping list through the screen, through ShoppingViewModel and through the top-level
 * grouping and filter functions. Items are seeded straight into the Room DAO with their title as
 * id. Tests then compare row positions on screen (top edges from the driver and from header) to
 * check grouping and order. The view-model test waits for the list to settle before comparing
 * titles, because a reorder writes rows one at a time. It also traces how positions are chosen for
 * new and moved items, and how suggestions are picked from earlier purchases.
 */
package com.pelvivio

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import com.pelvivio.data.local.entity.ShoppingItem
import com.pelvivio.presentation.shopping.ShoppingViewModel
import com.pelvivio.presentation.shopping.filteredActiveShoppingItems
import com.pelvivio.presentation.shopping.filteredCompletedShoppingItems
import com.pelvivio.presentation.shopping.groupActiveShoppingItems
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShoppingTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val driver = AppDriver(compose)
    private lateinit var me: String
    private lateinit var family: String

    @Before
    fun fresh() = driver.clearPreferences()

    /**
     * Stores the signed-in user's id and family id, which item and stored rely on.
     */
    private fun open() = driver.open("Покупки").let { me = it.id; family = it.familyId!! }

    /**
     * The title becomes the id. A non-null doneAt both marks the item completed and becomes
     * completedAt, so these two fields agree unless a test copies the row afterwards.
     */
    private fun item(
        title: String, category: String = "groceries", position: Long = 0, by: String = me,
        urgent: Boolean = false, personal: Boolean = false, doneAt: Long? = null, quantity: String? = null,
    ) = ShoppingItem(
        id = title, familyId = family, title = title, category = category, quantity = quantity, position = position,
        createdBy = by, isUrgent = urgent, isPersonal = personal, isCompleted = doneAt != null, completedAt = doneAt,
    )

    private fun seed(vararg items: ShoppingItem) = driver.db { items.forEach { shoppingItemDao().insertShoppingItem(it) } }

    private fun stored() = driver.db { shoppingItemDao().getAllShoppingItemsForFamily(family) }

    /** A group header, not the filter chip of the same name. */
    private fun header(title: String) = compose.onNode(hasText(title) and !isSelectable()).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun listIsGroupedByCategoryWithBoughtSectionAndOthersPersonalHidden() {
        open()
        driver.waitFor("Список покупок пуст")
        val other = driver.addMember("Борис").id
        // Bread and cheese share the groceries group; cheese's position of 1 puts it after bread's
        // 0. The other member's personal beer and the already bought milk must not appear in the
        // active list.
        seed(
            item("Аспирин", "pharmacy"), item("Мыло", "household"), item("Хлеб"),
            item("Сыр", by = other, position = 1), item("Пиво", by = other, personal = true), item("Молоко", doneAt = 1),
        )
        driver.waitFor("Сыр")
        compose.onAllNodesWithText("Пиво").assertCountEquals(0)
        compose.onAllNodesWithText("Молоко").assertCountEquals(0)
        // Group order is groceries, household, pharmacy. Each item sits below its own header and
        // above the next group's header.
        assertTrue(header("Продукты") < driver.top("Хлеб"))
        assertTrue(driver.top("Хлеб") < driver.top("Сыр") && driver.top("Сыр") < header("Хозтовары"))
        assertTrue(header("Хозтовары") < driver.top("Мыло") && driver.top("Мыло") < header("Аптека"))
        // Turning on the bought filter adds a bought section below the last active group, with the
        // bought milk inside it.
        driver.click("Выполненные")
        assertTrue(header("Аптека") < driver.top("Куплено") && driver.top("Куплено") < driver.top("Молоко"))
    }

    @Test
    fun addPurchaseWithSuggestionFromEarlierItemsAndEmptyTitleRefused() {
        open()
        driver.addButton()
        compose.onNodeWithText("Добавить в список").assertIsNotEnabled()
        // A title of only spaces keeps the button disabled, just like an empty one.
        driver.type("Что купить", "  ")
        compose.onNodeWithText("Добавить в список").assertIsNotEnabled()
        driver.replace("Что купить", "Молоко")
        driver.type("Количество", "2 л")
        // clickLast picks the category in the sheet rather than the filter chip with the same name
        // behind it.
        driver.clickLast("Аптека")
        driver.click("Видно только вам")
        driver.click("Показывать на главном экране")
        compose.onNodeWithText("Добавить в список").assertIsEnabled().performClick()
        driver.gone("Новая покупка")
        driver.waitFor("2 л")
        assertTrue(header("Аптека") < driver.top("Молоко"))
        // The single stored row holds the chosen category, the quantity, and both toggles switched
        // on.
        stored().single().let { assertEquals(listOf("pharmacy", "2 л", true, true), listOf(it.category, it.quantity, it.isPersonal, it.isUrgent)) }

        // The next purchase is picked from a suggestion: its title and quantity come back.
        driver.addButton()
        // Two lowercase letters are enough to offer the earlier capitalised title; clickLast takes
        // the suggestion, not the list row.
        driver.type("Что купить", "мо")
        driver.clickLast("Молоко")
        driver.click("Добавить в список")
        driver.gone("Новая покупка")
        // The suggestion brings back the quantity too, so both stored rows are identical in title
        // and quantity.
        assertEquals(listOf("Молоко" to "2 л", "Молоко" to "2 л"), stored().map { it.title to it.quantity })
    }

    @Test
    fun editPurchaseThenUndo() {
        open()
        seed(item("Хлеб"))
        driver.click("Хлеб")
        driver.waitFor("Редактирование покупки")
        driver.replace("Что купить", "Батон")
        driver.click("Сохранить")
        driver.waitFor("Батон")
        driver.undo("Изменено: Батон")
        driver.waitFor("Хлеб")
        driver.gone("Батон")
    }

    @Test
    fun markBoughtAndNotBoughtWithUndo() {
        open()
        seed(item("Хлеб"))
        driver.waitFor("Хлеб")
        // Ticking the only active item empties the active list, so the all-bought message appears.
        driver.tickBox("Хлеб").performClick()
        driver.waitFor("Всё куплено")
        driver.undo("Куплено: Хлеб")
        driver.waitTicked("Хлеб", on = false)
        driver.tickBox("Хлеб").performClick()
        driver.click("Выполненные")
        driver.waitFor("Куплено")
        driver.waitTicked("Хлеб")
        driver.tickBox("Хлеб").performClick()
        driver.waitTicked("Хлеб", on = false)
        // Unticking a bought item offers its own undo, which ticks it again.
        driver.undo("Возвращено: Хлеб")
        driver.waitTicked("Хлеб")
    }

    @Test
    fun duplicatePurchase() {
        open()
        seed(item("Хлеб", quantity = "1"))
        driver.waitFor("Хлеб")
        // The duplicate button is found through its parent row, so the action applies to that
        // item. The copy keeps the quantity.
        compose.onNode(hasContentDescription("Дублировать") and hasParent(hasText("Хлеб"))).performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Хлеб").fetchSemanticsNodes().size == 2 }
        assertEquals(listOf("1", "1"), stored().map { it.quantity })
    }

    @Test
    fun deleteOwnPurchaseWithUndoAndNoDeleteOnOthers() {
        open()
        seed(item("Хлеб"), item("Сыр", by = driver.addMember("Борис").id))
        driver.click("Хлеб")
        driver.click("Удалить")
        driver.clickLast("Удалить")
        driver.gone("Хлеб")
        driver.undo("Удалено: Хлеб")
        driver.waitFor("Хлеб")
        driver.click("Сыр")
        driver.waitFor("Редактирование покупки")
        compose.onAllNodesWithText("Удалить").assertCountEquals(0)
    }

    @Test
    fun reorderWithinCategoryFromTheHandle() {
        open()
        // Soap's position of 500 lies between bread and cheese, but soap belongs to another group,
        // so bread and cheese are neighbours within groceries.
        seed(item("Хлеб", position = 0), item("Мыло", "household", position = 500), item("Сыр", position = 1000))
        driver.waitFor("Сыр")
        assertTrue(driver.top("Хлеб") < driver.top("Сыр"))
        // The handle sits at the row's start; one step is about one row (52dp).
        driver.waitFor("Хлеб").performTouchInput {
            // Pressing 19dp from the left edge lands on the handle. Seven 10dp steps move about
            // 70dp, more than one 52dp row, so bread passes cheese.
            down(Offset(19.dp.toPx(), centerY))
            repeat(7) { moveBy(Offset(0f, 10.dp.toPx())) }
            up()
        }
        compose.waitUntil(10_000) { driver.top("Сыр") < driver.top("Хлеб") }
        // After the drag, bread stays above the household header, inside its own group.
        assertTrue(driver.top("Хлеб") < header("Хозтовары"))
    }

    @Test
    fun filterByCategoryUrgentPersonalAndBought() {
        open()
        seed(
            item("Хлеб", urgent = true), item("Мыло", "household", personal = true), item("Аспирин", "pharmacy"),
            item("Молоко", urgent = true, doneAt = 1), item("Кофе", doneAt = 2),
        )
        // The urgent filter hides non-urgent items; the bought milk stays hidden because bought
        // items are still off.
        driver.click("Важные")
        driver.gone("Мыло"); driver.gone("Аспирин"); driver.waitFor("Хлеб")
        // Soap is not urgent, yet it shows up, so a category chip replaces the urgent one.
        driver.click("Хозтовары")
        driver.gone("Хлеб"); driver.waitFor("Мыло")
        driver.click("Все")
        // The personal filter combines with the all-categories chip and leaves only soap. Clicking
        // it again on the next line turns it off.
        driver.click("Личное")
        driver.gone("Хлеб"); driver.gone("Аспирин"); driver.waitFor("Мыло")
        driver.click("Личное")
        // The bought filter adds bought items alongside the active ones, so coffee shows next to
        // aspirin.
        driver.click("Выполненные")
        driver.waitFor("Кофе"); driver.waitFor("Аспирин")
        driver.click("Важные")
        driver.waitFor("Молоко"); driver.gone("Кофе")
        // Pharmacy together with personal matches nothing, so the no-results message appears. Once
        // bought is off, the empty-list message replaces it.
        driver.click("Аптека")
        driver.click("Личное")
        driver.waitFor("Ничего не найдено")
        driver.click("Выполненные")
        driver.waitFor("Список покупок пуст")
    }

    @Test
    fun sortingPositionsMovesGroupingFiltersAndSuggestions() {
        open()
        seed(
            item("Аспирин", "pharmacy", position = 5), item("Мыло", "household", position = -3), item("Хлеб", position = 10),
            item("Старое", position = -5000, doneAt = 100), item("Кофе", doneAt = null).copy(isCompleted = true, updatedAt = 200),
            item("Сок", doneAt = 300),
        )
        // The model is read directly, so positions and order can be checked without the screen.
        val vm = driver.model<ShoppingViewModel>()
        fun titles() = vm.uiState.value.items.map { it.title }
        // A reorder stores one row at a time: the list counts once no row has changed for ten rounds.
        var last: Any? = null
        var calm = 0
        fun waitTitles(vararg t: String) {
            driver.until {
                // The counter resets whenever the item list changes between checks, so the wait
                // ends only after ten unchanged checks in a row.
                calm = if (vm.uiState.value.items == last) calm + 1 else 0
                last = vm.uiState.value.items
                titles() == t.toList() && calm >= 10
            }
            assertEquals(t.toList(), titles())
        }
        // Active by position, then bought ones latest first (updatedAt when completedAt is missing).
        waitTitles("Мыло", "Аспирин", "Хлеб", "Сок", "Кофе", "Старое")
        // A new item goes before the first active one; bought ones do not count.
        vm.addShoppingItem("Чай", "groceries", null)
        waitTitles("Чай", "Мыло", "Аспирин", "Хлеб", "Сок", "Кофе", "Старое")
        val tea = stored().single { it.title == "Чай" }
        // The first active position is soap's -3, so tea gets -3 - 1000 = -1003. The bought item
        // at -5000 is not taken into account.
        assertEquals(-1003L, tea.position)
        // moveItem: the target is clamped to the list; bought and unknown ids do nothing.
        vm.moveItem("Сок", 0); vm.moveItem("нет", 0); vm.moveItem(tea.id, 99)
        waitTitles("Мыло", "Аспирин", "Хлеб", "Чай", "Сок", "Кофе", "Старое")
        // A negative target clamps to the start, so bread becomes first.
        vm.moveItem("Хлеб", -7)
        waitTitles("Хлеб", "Мыло", "Аспирин", "Чай", "Сок", "Кофе", "Старое")
        // moveItemInGroup: a step past either end of the group, or another group's item, does nothing;
        // otherwise the item takes its group neighbour's place across other categories.
        vm.moveItemInGroup("Хлеб", "groceries", -1); vm.moveItemInGroup(tea.id, "groceries", 1)
        vm.moveItemInGroup("Мыло", "groceries", 1); vm.moveItemInGroup(tea.id, "groceries", -1)
        waitTitles("Чай", "Хлеб", "Мыло", "Аспирин", "Сок", "Кофе", "Старое")

        // These extra rows are built in memory only and never stored. They give the pure functions
        // a kitchen item and an urgent, personal groceries item placed last.
        val items = vm.uiState.value.activeItems + item("Вилка", "kitchen") + item("Лёд", position = 5000, urgent = true, personal = true)
        // The expected groups contain no kitchen group, and the bought item is left out. The new
        // groceries item follows tea and bread because of its position of 5000.
        assertEquals(
            listOf("groceries" to listOf("Чай", "Хлеб", "Лёд"), "household" to listOf("Мыло"), "pharmacy" to listOf("Аспирин")),
            groupActiveShoppingItems(items + item("Квас", doneAt = 1)).map { g -> g.category to g.items.map { it.title } },
        )
        // Among these items only the newly added one is urgent or personal, and soap is the only
        // household item.
        assertEquals(listOf("Лёд"), filteredActiveShoppingItems(items, "urgent", false).map { it.title })
        assertEquals(listOf("Лёд"), filteredActiveShoppingItems(items, "all", true).map { it.title })
        assertEquals(listOf("Мыло"), filteredActiveShoppingItems(items, "household", false).map { it.title })
        // The urgent filter also applies to bought items.
        val done = vm.uiState.value.completedItems + item("Квас", urgent = true, doneAt = 1)
        assertEquals(listOf("Квас"), filteredCompletedShoppingItems(done, "urgent", false).map { it.title })

        // Suggestions come from bought items too: from two letters on, a prefix match ignoring case,
        // one per title (the first in list order), at most three.
        seed(item("Молоко", doneAt = 5), item("молоко", doneAt = 4), item("Морковь", doneAt = 3), item("Мороженое", doneAt = 2), item("Мотыль", doneAt = 1))
        // The 7 listed items plus the 5 seeded ones make 12.
        driver.until { titles().size == 12 }
        driver.addButton()
        // A single letter shows no suggestions yet.
        driver.type("Что купить", "М")
        compose.onAllNodesWithText("Морковь").assertCountEquals(0)
        driver.type("Что купить", "о")
        listOf("Молоко", "Морковь", "Мороженое").forEach { driver.waitFor(it) }
        // The lowercase duplicate is dropped in favour of the capitalised title, which comes first
        // because it was bought later. The fourth match is cut off by the limit of three.
        listOf("молоко", "Мотыль").forEach { compose.onAllNodesWithText(it).assertCountEquals(0) }
    }
}
