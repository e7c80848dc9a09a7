/*
 * Checks the app's start and sign-up flow. Each test starts from cleared preferences and signs a
 * user up through the driver. The tests then check each tab, the refusal of an empty name, logout
 * back to the sign-in form, the intent sent by the news link, and that a stored session skips
 * sign-in on the next start.
 */
package com.pelvivio

import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val driver = AppDriver(compose)

    @Before
    fun fresh() {
        driver.clearPreferences()
    }

    @Test
    fun newUserSignsInCreatesFamilyAndOpensEachTab() {
        driver.start().signUp()
        val tabs = listOf(
            "Задачи" to "Задач нет", "Покупки" to "Список покупок пуст", "Календарь" to "Событий нет",
            "Заметки" to "Заметок нет", "Вишлист" to "Желаний пока нет", "Профиль" to "Выйти из аккаунта",
            "Сегодня" to "На сегодня ничего нет",
        )
        // Each tab is identified by a text that its empty state, or its main action, shows.
        for ((tab, content) in tabs) {
            driver.openTab(tab)
            driver.waitFor(content)
        }
    }

    @Test
    fun emptyNameIsRefused() {
        driver.start()
        driver.click("Войти")
        // Tapping sign-in with no name shows a prompt, and the Google button stays on screen.
        driver.waitFor("Введите имя")
        driver.waitFor("Войти через Google")
    }

    @Test
    fun logoutReturnsToSignIn() {
        driver.start().signUp()
        driver.openTab("Профиль")
        driver.click("Выйти из аккаунта")
        driver.click("Выйти")
        driver.waitFor("Ваше имя")
        // The next user's tabs show their own family, not the last one's.
        driver.signUp(name = "Вера", family = "Петровы")
        driver.openTab("Профиль")
        driver.waitFor("Вера (создатель)")
    }

    @Test
    fun newsLinkSendsViewIntentForItsUrl() {
        driver.start().signUp()
        driver.openTab("Профиль")
        driver.click("Новости приложения в MAX")
        // Robolectric records activities started from the application, so the link's VIEW intent
        // can be read without any browser.
        val intent = shadowOf(driver.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://channel.example/news", intent.dataString)
    }

    @Test
    fun secondStartWithStoredSessionGoesStraightToTheTabs() {
        driver.start().signUp(name = "Борис")
        driver.restart()
        driver.waitFor("Сегодня")
        // Requiring the selectable tab node, not just the text, shows that the tab bar is up
        // rather than the sign-in form.
        compose.onNode(hasText("Сегодня") and isSelectable()).assertExists()
    }
}
