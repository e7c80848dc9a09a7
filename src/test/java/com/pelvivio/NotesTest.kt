/*
 * Tests the notes tab through both the UI and NotesViewModel. Each test opens the tab through the
 * driver, keeps the signed-in user's id and family id, and seeds notes straight into the Room DAO.
 * The screen and the model are expected to pick up those database changes. The rules checked are:
 * the family's shared notes plus the user's own private ones are visible, an empty note cannot be
 * added, edits and deletes offer undo, and only a note's creator can delete it.
 */
package com.pelvivio

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import com.pelvivio.data.local.entity.Note
import com.pelvivio.presentation.notes.NotesViewModel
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
class NotesTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val driver = AppDriver(compose)
    private lateinit var me: String
    private lateinit var family: String

    /**
     * Every test starts from cleared preferences.
     */
    @Before
    fun fresh() = driver.clearPreferences()

    /**
     * The user returned by open must have a family; the non-null assertion fails the test
     * otherwise.
     */
    private fun open() = driver.open("Заметки").let { me = it.id; family = it.familyId!! }

    /**
     * The title doubles as the id, so tests can look up or delete a note by its title. The creator
     * defaults to the signed-in user, and notes are shared unless stated otherwise.
     */
    private fun note(title: String, by: String = me, shared: Boolean = true) =
        Note(id = title, familyId = family, title = title, content = "текст $title", isShared = shared, createdBy = by)

    private fun seed(vararg notes: Note) = driver.db { notes.forEach { noteDao().insertNote(it) } }

    @Test
    fun familySharedAndOwnPrivateNotesShownOthersPrivateHidden() {
        open()
        driver.waitFor("Заметок нет")
        val boris = driver.addMember("Борис").id
        // The four notes cover each case: own shared, own private, another member's shared and
        // another member's private. Only the last one must stay hidden.
        seed(note("Рецепт"), note("Пароль", shared = false), note("Рыбалка", boris), note("Подарок", boris, shared = false))
        driver.waitFor("Рыбалка")
        driver.waitFor("текст Рецепт")
        driver.waitFor("Личная", substring = true)
        // The two shared labels belong to the own shared note and the other member's shared note.
        compose.onAllNodesWithText("Общая", substring = true).assertCountEquals(2)
        compose.onAllNodesWithText("Подарок").assertCountEquals(0)
    }

    @Test
    fun addSharedAndPrivateNotesEmptyNoteRefused() {
        open()
        driver.addButton()
        driver.waitFor("Новая заметка")
        // The add button stays disabled while the note is empty. Filling in only the text is
        // enough, as the first stored row below has an empty title.
        compose.onAllNodesWithText("Добавить").onLast().assertIsNotEnabled()
        driver.type("Текст", "Купить хлеб")
        compose.onAllNodesWithText("Добавить").onLast().assertIsEnabled().performClick()
        driver.waitFor("Купить хлеб")
        driver.addButton()
        driver.type("Заголовок", "Секрет")
        // onNode demands a single match, so the sharing switch is the only toggleable node;
        // flipping it makes the note private.
        compose.onNode(isToggleable()).performClick()
        driver.waitFor("Только для меня")
        driver.clickLast("Добавить")
        driver.waitFor("Секрет")
        driver.waitFor("Личная", substring = true)
        // Fields left unfilled are stored as empty strings, and the toggle's effect shows up as
        // isShared false on the second row.
        assertEquals(
            setOf(Triple("", "Купить хлеб", true), Triple("Секрет", "", false)),
            driver.db { noteDao().getAllNotesForFamily(family) }.map { Triple(it.title, it.content, it.isShared) }.toSet(),
        )
    }

    @Test
    fun editNoteThenUndo() {
        open()
        seed(note("Рецепт"))
        driver.click("Рецепт")
        driver.waitFor("Редактирование заметки")
        driver.replace("Заголовок", "Пирог")
        driver.click("Сохранить")
        driver.waitFor("Пирог")
        // Undo restores the title from before the edit.
        driver.undo("Изменено: Пирог")
        driver.waitFor("Рецепт")
        driver.gone("Пирог")
    }

    @Test
    fun deleteOwnNoteWithUndoAndNoDeleteOnOthers() {
        open()
        seed(note("Рецепт"), note("Рыбалка", driver.addMember("Борис").id))
        driver.click("Рецепт")
        driver.click("Удалить")
        driver.clickLast("Удалить")
        driver.gone("Рецепт")
        driver.undo("Удалено: Рецепт")
        driver.waitFor("Рецепт")
        driver.click("Рыбалка")
        driver.waitFor("Сохранить")
        // Another member's note still opens for editing, but its sheet has no delete button.
        compose.onAllNodesWithText("Удалить").assertCountEquals(0)
    }

    @Test
    fun modelSeesSharedAndOwnNotesAndRefusesDeletingAnothers() {
        open()
        val boris = driver.addMember("Борис").id
        seed(note("Рецепт", shared = false), note("Рыбалка", boris), note("Подарок", boris, shared = false))
        val vm = driver.model<NotesViewModel>()
        // Only two of the three seeded notes reach the model: the own private one and the other
        // member's shared one.
        driver.until { vm.uiState.value.notes.size == 2 }
        assertEquals(setOf("Рецепт", "Рыбалка"), vm.uiState.value.notes.map { it.title }.toSet())
        vm.deleteNote("Рыбалка")
        driver.until { vm.uiState.value.error != null }
        assertEquals("Удалить может только создатель заметки", vm.uiState.value.error)
        assertEquals(null, vm.undoEntry.value)
        // The refused delete leaves the row in place with its isDeleted flag still false.
        assertEquals(false, driver.db { noteDao().getAllNotesForFamily(family) }.single { it.id == "Рыбалка" }.isDeleted)
    }
}
