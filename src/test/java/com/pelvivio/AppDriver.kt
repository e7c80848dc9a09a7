package com.pelvivio

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.pelvivio.data.prefs.dataStore
import kotlinx.coroutines.runBlocking

/**
 * Drives the app as a user does: MainActivity started the way Android starts it (the manifest's
 * PelviVioApp first), screens found by their text.
 */
class AppDriver(val compose: ComposeTestRule) {
    val app: PelviVioApp get() = ApplicationProvider.getApplicationContext()
    var scenario: ActivityScenario<MainActivity>? = null

    /** The preferences' DataStore outlives one test's application: a test starts with none. */
    fun clearPreferences() {
        runBlocking { app.dataStore.edit { it.clear() } }
    }

    fun start(): AppDriver = apply { scenario = ActivityScenario.launch(MainActivity::class.java) }

    fun restart(): AppDriver = apply { scenario?.close(); start() }

    fun waitFor(text: String, substring: Boolean = false, timeout: Long = 10_000): SemanticsNodeInteraction {
        try {
            compose.waitUntil(timeout) {
                compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
            }
        } catch (e: Throwable) {
            System.err.println("DEBUG waiting for '$text':\n" + compose.onAllNodes(androidx.compose.ui.test.isRoot()).let { r -> (0 until r.fetchSemanticsNodes().size).joinToString("\n") { r[it].printToString() } })
            throw e
        }
        return compose.onAllNodesWithText(text, substring = substring)[0]
    }

    fun gone(text: String, timeout: Long = 10_000) =
        compose.waitUntil(timeout) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /** Scrolls the node into view where it lies in a scrolling container, then clicks it. */
    fun click(text: String) = waitFor(text).also { runCatching { it.performScrollTo() } }.performClick()

    fun type(field: String, value: String) = waitFor(field).performTextInput(value)

    /** A new user signs in by name and creates a family: the app lands on Today. */
    fun signUp(name: String = "Анна", family: String = "Ивановы"): AppDriver = apply {
        type("Ваше имя", name)
        click("Войти")
        type("Название семьи", family)
        click("Создать семью")
        waitFor("Сегодня")
    }

    fun openTab(label: String) {
        waitFor(label)
        compose.onNode(hasText(label) and isSelectable()).performClick()
        compose.waitForIdle()
    }
}
