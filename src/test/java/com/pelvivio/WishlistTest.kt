/*
 * Robolectric UI tests of the wishlist tab: groups, wishes, filters, reservations, and sharing
 * groups with other families through a ReplacementServer started per test. Private helpers wrap
 * the add sheet, group-header icons, filter chips and dialogs. `google` signs in through
 * GoogleSignInStandIn, choosing the account through a system property, and waits until DataStore
 * holds the session before going on. `serverGroups` talks to the server over plain HTTP as another
 * device of an account, to check what the server really holds. The screen size is fixed for the
 * whole class by @Config.
 */
package com.pelvivio

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.datastore.preferences.core.Preferences
import com.google.gson.JsonParser
import com.pelvivio.data.prefs.DataStoreUserPreferencesRepository.Keys
import com.pelvivio.data.prefs.dataStore
import com.pelvivio.stubs.GoogleSignInStandIn
import com.pelvivio.stubs.ReplacementServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A dialog holding a text field never idles on screens wider than 320dp (robolectric#8460). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xhdpi")
class WishlistTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val driver = AppDriver(compose)
    private lateinit var server: ReplacementServer

    @Before
    fun setUp() {
        server = driver.startServer()
    }

    @After
    fun tearDown() = driver.finish()

    /**
     * Account strings as "email|name". serverGroups uses the part before '|' as the email.
     */
    private val anna = "anna@example.com|Анна"
    private val boris = "boris@example.com|Борис"

    private fun wishlist() {
        driver.start().signUp()
        driver.openTab("Вишлист")
        // A fresh sign-up has no wishes, so the empty-state text confirms the tab is showing.
        driver.waitFor("Желаний пока нет")
    }

    /** Adds a wish through the sheet, into [group] when given. */
    private fun addWish(title: String, group: String? = null) {
        // Opens the sheet through the add icon, found by its content description.
        tap("Добавить")
        driver.type("Название", title)
        // Group names and «Добавить» also occur outside the sheet. clickLast takes the last
        // matching node, and these steps rely on that being the sheet's.
        group?.let { driver.clickLast(it) }
        driver.clickLast("Добавить")
        driver.waitFor(title)
    }

    private fun tap(desc: String) = compose.onNode(hasContentDescription(desc)).performClick()

    /** Clicks the icon [desc] in the header of group [group]. */
    private fun icon(desc: String, group: String) {
        driver.waitFor(group)
        compose.onNode(hasContentDescription(desc) and hasAnyAncestor(hasText(group)))
            .also { runCatching { it.performScrollTo() } }.performClick()
    }

    /** Clicks a filter chip by its action: on a narrow screen a scroll arrow lies over the row's end. */
    private fun chip(label: String) = driver.waitFor(label).performSemanticsAction(SemanticsActions.OnClick)

    /** The button [label] in the card of the family's own wish [title]. */
    private fun inCard(label: String, title: String) =
        compose.onNode(hasText(label) and hasAnyAncestor(hasText(title))).performClick()

    private fun newGroup(name: String) {
        tap("Новый вишлист")
        driver.type("Название", name)
        driver.click("Создать")
        // Waits for the new group's header to show.
        driver.waitFor(name)
    }

    private fun share(group: String, code: String) {
        icon("Поделиться", group)
        driver.type("Код семьи", code)
        // The confirm button shares its label with the header icon, so the last match is clicked.
        driver.clickLast("Поделиться")
    }

    private fun error(text: String) {
        // Matches part of the error message, then closes the dialog with OK.
        driver.waitFor(text, substring = true)
        driver.click("OK")
    }

    /** Signs in with Google as [account]; a new user creates [family] and enables sync in Profile: answers its code. */
    private fun google(account: String, family: String? = null): String? {
        System.setProperty(GoogleSignInStandIn.ACCOUNT_PROPERTY, account)
        driver.click("Войти через Google")
        // Until the session and the server token are stored, the screen may still change.
        waitStored { it[Keys.USER_ID] != null && it[Keys.SERVER_JWT] != null }
        // Without a family name the account is expected to have one already, and the flow goes
        // straight to the home screen.
        if (family == null) return null.also { driver.waitFor("Сегодня") }
        // The family name field is only typed into once it is enabled.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Название семьи") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        driver.type("Название семьи", family)
        driver.click("Создать семью")
        driver.openTab("Профиль")
        driver.waitFor("Обмен включён")
        val id = driver.me().familyId!!
        // The invite code is read from the local database, not from the screen.
        return driver.db { familyDao().getFamilyByIdOnce(id)!!.inviteCode }
    }

    private fun logout() {
        driver.openTab("Профиль")
        driver.click("Выйти из аккаунта")
        // The second click confirms the sign-out dialog.
        driver.click("Выйти")
        driver.waitFor("Войти через Google")
        // The stored session is cleared after the screen changes; a sign-in before that would be undone.
        waitStored { it[Keys.USER_ID] == null }
    }

    /** Waits, running the app's main-thread work, until the stored preferences pass [check]. */
    private fun waitStored(check: (Preferences) -> Boolean) = compose.waitUntil(10_000) {
        // DataStore's pending work is run on the main looper before each read. Otherwise the
        // stored value might never change during the wait.
        shadowOf(Looper.getMainLooper()).idle()
        // Reads only the current snapshot of the preferences flow.
        runBlocking { check(driver.app.dataStore.data.first()) }
    }

    /** Петровы's code registered, Анна (Ивановы) shares «Мои желания» holding «Велосипед» with them. */
    private fun ivanovyShareWithPetrovy() {
        driver.start()
        // The guest family is created first, and its invite code is kept for the share.
        val petrovy = google(boris, "Петровы")!!
        logout()
        google(anna, "Ивановы")
        driver.openTab("Вишлист")
        addWish("Велосипед")
        // The code is entered in lower case, so the share must accept codes regardless of case.
        share("Мои желания", petrovy.lowercase())
        driver.waitFor("Доступ: Петровы")
    }

    /** Groups the shared-wishlist server shows to [account]'s other device, by its own JWT. */
    private fun serverGroups(account: String, delete: Boolean = false): List<String> {
        fun call(method: String, path: String, body: String?, jwt: String?) =
            (URL(server.baseUrl + path).openConnection() as HttpURLConnection).run {
                requestMethod = method
                jwt?.let { setRequestProperty("Authorization", "Bearer $it") }
                body?.let { doOutput = true; outputStream.use { o -> o.write(it.toByteArray()) } }
                inputStream.use { it.readBytes().decodeToString() }
            }
        val email = account.substringBefore('|')
        val jwt = JsonParser.parseString(call("POST", "/auth", """{"idToken":"${GoogleSignInStandIn.idToken(email, email)}"}""", null))
            .asJsonObject["token"].asString
        val ids = JsonParser.parseString(call("GET", "/shared-groups", null, jwt)).asJsonObject["groups"].asJsonArray
            .map { it.asJsonObject["groupId"].asString }
        // With `delete`, every listed group is removed on the server, so the app sees the share
        // disappear on its next refresh.
        if (delete) ids.forEach { call("DELETE", "/shared-groups/$it", null, jwt) }
        return ids
    }

    /**
     * Advances the main looper's clock, running timed work such as the periodic refresh of shared
     * groups.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun seesWishesByGroupWithCollapseRememberedFilterAndArchive() {
        wishlist()
        addWish("Велосипед")
        // Clicking the group header collapses it.
        driver.click("Мои желания")
        driver.gone("Велосипед")
        // The test waits until the collapse is stored, so the restart does not race the write and
        // the collapse is still there afterwards.
        waitStored { it[Keys.COLLAPSED_WISHLIST_GROUPS] != null }
        driver.restart()
        driver.openTab("Вишлист")
        driver.waitFor("Мои желания")
        driver.gone("Велосипед")
        driver.click("Мои желания")
        driver.waitFor("Велосипед")
        // The only wish is unreserved and not archived, so both filters show their empty messages.
        chip("Резерв")
        driver.waitFor("Нет желаний под этот фильтр")
        chip("Архив")
        driver.waitFor("Архив пуст")
    }

    @Test
    fun addsEditsMovesAndDeletesWishWithUndoRefusingEmptyTitle() {
        wishlist()
        tap("Добавить")
        driver.waitFor("Новое желание")
        // With an empty title the sheet's add button is disabled.
        compose.onAllNodes(hasText("Добавить")).onLast().assertIsNotEnabled()
        tap("Закрыть")
        addWish("Велосипед")
        newGroup("Книги")
        driver.click("Велосипед")
        driver.replace("Название", "Роман")
        // Renaming and moving the wish into «Книги» in one edit. The header must then sit above
        // the wish.
        driver.clickLast("Книги")
        driver.click("Сохранить")
        driver.waitFor("Роман")
        assertTrue(driver.top("Книги") < driver.top("Роман"))
        driver.click("Роман")
        driver.click("Удалить")
        driver.clickLast("Удалить")
        driver.gone("Роман")
        // The undo action brings back the deleted wish.
        driver.click("Отменить")
        driver.waitFor("Роман")
    }

    @Test
    fun reservesOwnFamilysWishLocallyAndAnotherFamilysThroughTheServer() {
        ivanovyShareWithPetrovy()
        logout()
        google(boris)
        driver.openTab("Вишлист")
        // The guest family's account sees the shared wish. Reserving it and removing the reserve
        // show the server's answer in the card.
        driver.waitFor("Велосипед")
        driver.click("Зарезервировать")
        driver.waitFor("Вы зарезервировали")
        driver.click("Снять резерв")
        driver.waitFor("Зарезервировать")
        addWish("Самокат")
        // A wish of its own family is reserved from its card and confirmed by a message naming the
        // wish.
        inCard("Зарезервировать", "Самокат")
        driver.waitFor("Зарезервировано: Самокат")
        inCard("Снять резерв", "Самокат")
        driver.waitFor("Резерв снят: Самокат")
    }

    @Test
    fun createsRenamesAndDeletesGroupMovingItsWishesToTheDefault() {
        wishlist()
        addWish("Велосипед")
        newGroup("Книги")
        addWish("Роман", "Книги")
        icon("Изменить вишлист", "Книги")
        driver.replace("Название", "Чтение")
        driver.click("Сохранить")
        driver.waitFor("Чтение")
        icon("Изменить вишлист", "Чтение")
        driver.click("Удалить")
        driver.clickLast("Удалить")
        // Deleting the group keeps its wish, which stays on screen in another group.
        driver.gone("Чтение")
        driver.waitFor("Роман")
    }

    @Test
    fun sharesGroupByCodeShowsGuestNameRevokesAndRetriesFailures() {
        // The server refuses wishlist calls, so the share made during setup fails to publish.
        server.wishlistAvailable = false
        ivanovyShareWithPetrovy()
        error("Сервер вернул ошибку 503")
        // The failed share is shown as not published.
        driver.waitFor("Не опубликовано на сервере")
        server.wishlistAvailable = true
        icon("Изменить вишлист", "Мои желания")
        driver.click("Опубликовать")
        driver.gone("Не опубликовано на сервере")
        // After publishing, the guest's account sees exactly one shared group on the server.
        assertEquals(1, serverGroups(boris).size)
        server.wishlistAvailable = false
        driver.click("Отозвать")
        driver.clickLast("Отозвать")
        error("отозвать не удалось")
        driver.click("Отмена")
        // The revoke failure leaves a marker that the server still grants access, with a retry
        // action.
        driver.waitFor("Доступ на сервере не отозван")
        server.wishlistAvailable = true
        driver.click("Повторить")
        driver.gone("Доступ на сервере не отозван")
        // After the retry the server lists no group for the guest.
        assertEquals(0, serverGroups(boris).size)
    }

    @Test
    fun archivesGroupRevokingItsSharingAndBringsItBack() {
        ivanovyShareWithPetrovy()
        icon("Изменить вишлист", "Мои желания")
        driver.click("В архив")
        driver.gone("Мои желания")
        // Archiving the group removes its share from the server.
        assertEquals(0, serverGroups(boris).size)
        chip("Архив")
        icon("Вернуть из архива", "Мои желания")
        // Once brought back, the group leaves the archive view.
        driver.gone("Мои желания")
        chip("Архив")
        driver.waitFor("Велосипед")
        // The restored group shows its wish again, but its earlier sharing is not restored.
        assertTrue(compose.onAllNodes(hasText("Доступ: Петровы")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun seesGroupsOtherFamiliesShareRefreshedEveryFiveSecondsButNotUnderADialog() {
        ivanovyShareWithPetrovy()
        logout()
        google(boris)
        driver.openTab("Вишлист")
        driver.waitFor("Вишлист семьи «Ивановы»")
        // The owner's groups are deleted on the server behind the guest's back.
        serverGroups(anna, delete = true)
        tap("Новый вишлист")
        driver.waitFor("Создать")
        // While the new-group dialog is open, 6 s of refreshing time does not remove the shared
        // group.
        idle(6)
        driver.waitFor("Вишлист семьи «Ивановы»")
        driver.click("Отмена")
        // With the dialog closed, the next 5 s refresh drops it.
        idle(5)
        driver.gone("Вишлист семьи «Ивановы»")
    }

    @Test
    fun sortingRulesUnreservedFirstThenPriorityThenNewestAndGroupsOldestFirst() {
        wishlist()
        addWish("Первое")
        addWish("Второе")
        // Among unreserved wishes the newer one comes first.
        assertTrue(driver.top("Второе") < driver.top("Первое"))
        inCard("Зарезервировать", "Второе")
        driver.waitFor("Вы зарезервировали")
        // Once reserved, a wish moves below the unreserved ones.
        assertTrue(driver.top("Первое") < driver.top("Второе"))
        val family = driver.me().familyId!!
        val first = driver.db { wishlistItemDao().getAllWishlistItemsForFamily(family).first() }
        // A copy of an existing row gets high priority and the oldest possible createdAt. It still
        // sorts above a newer normal-priority wish.
        driver.db { wishlistItemDao().insertWishlistItem(first.copy(id = "w-high", title = "Важное", priority = "high", createdAt = 1)) }
        driver.waitFor("Важное")
        assertTrue(driver.top("Важное") < driver.top("Первое"))
        newGroup("Книги")
        // The default group was created first and is listed above the newer group.
        assertTrue(driver.top("Мои желания") < driver.top("Книги"))
    }

    @Test
    fun filterRulesFreeReservedAndMine() {
        wishlist()
        addWish("Свободное")
        addWish("Моё")
        inCard("Зарезервировать", "Моё")
        driver.waitFor("Вы зарезервировали")
        val family = driver.me().familyId!!
        val free = driver.db { wishlistItemDao().getAllWishlistItemsForFamily(family).first { it.title == "Свободное" } }
        // Reserved by a user id other than the signed-in one, so it counts as reserved but not as
        // this user's reserve.
        driver.db { wishlistItemDao().insertWishlistItem(free.copy(id = "w-other", title = "Чужое", isReserved = true, reservedBy = "u-Борис")) }
        driver.waitFor("Чужое")
        // «Нет резерва» keeps only unreserved wishes, «Резерв» keeps both reserved ones, and «Мой
        // резерв» keeps only the signed-in user's.
        chip("Нет резерва")
        driver.gone("Моё")
        driver.gone("Чужое")
        driver.waitFor("Свободное")
        chip("Резерв")
        driver.gone("Свободное")
        driver.waitFor("Моё")
        driver.waitFor("Чужое")
        chip("Мой резерв")
        driver.gone("Чужое")
        driver.waitFor("Моё")
    }

    @Test
    fun defaultGroupRulesFallbackOnDeleteAndNewDefaultBesideArchive() {
        wishlist()
        addWish("Велосипед")
        newGroup("Книги")
        icon("Изменить вишлист", "Мои желания")
        driver.click("Удалить")
        driver.clickLast("Удалить")
        driver.gone("Мои желания")
        // Deleting the default group moves its wish into the remaining group.
        driver.waitFor("Велосипед")
        icon("Изменить вишлист", "Книги")
        driver.click("В архив")
        // Archiving the only active group hides its wishes.
        driver.gone("Велосипед")
        addWish("Самокат")
        // Adding a wish with no active group brings back a default «Мои желания» group.
        driver.waitFor("Мои желания")
    }

    @Test
    fun guestCodeRulesFormatUnknownAndAlreadyAdded() {
        driver.start()
        val own = google(anna, "Ивановы")!!
        driver.openTab("Вишлист")
        addWish("Велосипед")
        share("Мои желания", "ab-12c")
        // A malformed code is rejected before lookup, with the length rule in the message.
        error("Код семьи — 6 символов")
        share("Мои желания", "ZZZ999")
        // A well-formed but unknown code is reported with the code itself in the message.
        error("Код ZZZ999 не найден")
        share("Мои желания", own)
        // The family's own code is accepted as a share target.
        driver.waitFor("Доступ: Ивановы")
        share("Мои желания", own)
        // The same family cannot be added twice to one group.
        error("Эта семья уже добавлена")
    }
}
