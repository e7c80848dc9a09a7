/*
 * Tests the app-update flow against the update feed of a ReplacementServer started before each
 * test. The feed is steered through offer, feedUp and apkUp. The flow is checked through the home
 * banner, the profile card and, directly, AppUpdateViewModel and UpdateBannerViewModel. After each
 * successful download, assertInstallerGotTheApk checks the installer intent and the downloaded
 * file. The driver is finished after every test.
 */
package com.pelvivio

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.core.content.FileProvider
import com.pelvivio.data.prefs.DataStoreUserPreferencesRepository
import com.pelvivio.data.update.AppUpdateClient
import com.pelvivio.presentation.home.AppUpdateStage
import com.pelvivio.presentation.home.AppUpdateViewModel
import com.pelvivio.presentation.home.UpdateBannerState
import com.pelvivio.presentation.home.UpdateBannerViewModel
import com.pelvivio.stubs.ReplacementServer
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val driver = AppDriver(compose)
    private lateinit var server: ReplacementServer

    @Before
    fun fresh() {
        server = driver.startServer()
        // FileProvider keeps the roots it read (an earlier test's cache dir) in a static map.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @After
    fun stop() = driver.finish()

    /** The app has just handed the system installer the APK that the feed serves. */
    private fun assertInstallerGotTheApk() {
        // Robolectric's nextStartedActivity removes the intent it returns. Each call therefore
        // checks a separate launch, and two calls in a row prove the installer was started twice.
        val intent = shadowOf(driver.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("content://com.pelvivio.fileprovider/updates/pelvivio-${server.updateFeed.versionCode}.apk", intent.dataString)
        val apk = File(driver.app.cacheDir, "updates/pelvivio-${server.updateFeed.versionCode}.apk")
        // The whole downloaded file must equal the bytes the feed serves.
        assertArrayEquals(server.updateFeed.apk, apk.readBytes())
    }

    @Test
    fun bannerOffersNewerReleaseDownloadsAndInstalls() {
        server.updateFeed.offer("1.1", 2, "Новый календарь")
        driver.start().signUp()
        driver.waitFor("Доступна версия 1.1")
        driver.waitFor("Новый календарь")
        driver.click("Обновить")
        driver.waitFor("Версия 1.1 загружена")
        assertInstallerGotTheApk()
        driver.click("Установить")
        assertInstallerGotTheApk()
    }

    @Test
    fun profileCardChecksDownloadsInstallsAndShowsFailures() {
        driver.start().signUp()
        driver.openTab("Профиль")
        driver.waitFor("Версия приложения: 1.0 (1)")
        driver.click("Проверить обновления")
        // Nothing is offered yet, so the check reports the installed version as the latest.
        driver.waitFor("У вас последняя версия (1.0)")
        server.updateFeed.offer("1.1", 2)
        driver.click("Проверить обновления")
        driver.click("Скачать и обновить")
        driver.waitFor("Обновить до v1.1")
        // The download ends on the «Обновить до v1.1» button and has already started the installer
        // once. Clicking the button starts it once more.
        assertInstallerGotTheApk()
        driver.click("Обновить до v1.1")
        assertInstallerGotTheApk()

        server.updateFeed.feedUp = false
        driver.click("Проверить ещё раз")
        // With the feed down, the server's HTTP status appears in the check error.
        driver.waitFor("Не удалось проверить обновления: сервер: HTTP 503")
        server.updateFeed.feedUp = true
        server.updateFeed.apkUp = false
        driver.click("Проверить обновления")
        driver.click("Скачать и обновить")
        // The feed works but the APK URL fails, so the error appears only at the download step.
        driver.waitFor("Ошибка скачивания: сервер: HTTP 404")
    }

    @Test
    fun resetDuringADownloadStaysReset() {
        server.updateFeed.offer("1.1", 2)
        // The view model is driven without any UI.
        val update = AppUpdateViewModel(AppUpdateClient(driver.app))
        update.checkForUpdate()
        driver.until { update.state.value.stage is AppUpdateStage.Available }
        update.downloadAndInstall()
        // The download ends on the main looper, which runs only after the reset.
        update.reset()
        // Gives the download up to 2 s to move the stage away from Idle. The test expects this
        // wait to run out.
        driver.until(2_000) { update.state.value.stage != AppUpdateStage.Idle }
        assertEquals(AppUpdateStage.Idle, update.state.value.stage)
        // A reset download must not start the installer.
        assertNull(shadowOf(driver.app).nextStartedActivity)
    }

    @Test
    fun bannerOffersOnlyHigherVersionCodesAndSnoozeLastsADay() {
        // Uses the real DataStore-backed preferences, where the snooze state is stored.
        val banner = UpdateBannerViewModel(AppUpdateClient(driver.app), DataStoreUserPreferencesRepository(driver.app))
        // Polls every 10 ms, running pending main-thread work each time, until the banner's
        // offered state matches `offered`. Fails after 10 s.
        fun await(offered: Boolean) {
            val until = System.currentTimeMillis() + 10_000
            while ((banner.state.value is UpdateBannerState.Available) != offered) {
                check(System.currentTimeMillis() < until) { "the banner should be offered: $offered" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        // Calls checkOnStart with an explicit clock, so the snooze can be tested at chosen
        // instants without waiting.
        fun checkAt(now: Long, offered: Boolean) = banner.checkOnStart(now).also { await(offered) }
        val t0 = System.currentTimeMillis()
        server.updateFeed.offer("1.1", 2)
        checkAt(t0, offered = true)
        // The installed build is code 1: the same code is not newer, whatever its name.
        server.updateFeed.offer("2.0", 1)
        checkAt(t0, offered = false)
        server.updateFeed.offer("1.1", 2)
        checkAt(t0, offered = true)
        server.updateFeed.feedUp = false
        // An unreachable feed takes the offer away rather than leaving the last one up.
        checkAt(t0, offered = false)
        server.updateFeed.feedUp = true
        checkAt(t0, offered = true)

        // «Позже» holds the banner back for exactly 24 hours.
        banner.onLater(t0)
        // The snooze hides the banner at once, without a new check.
        await(offered = false)
        checkAt(t0 + UpdateBannerViewModel.SNOOZE_MILLIS, offered = true)
        // Runs after a check at exactly t0 + SNOOZE_MILLIS has shown the banner. A check 1 ms
        // before that instant still gives no offer, so the snooze is still in force at that
        // moment.
        checkAt(t0 + UpdateBannerViewModel.SNOOZE_MILLIS - 1, offered = false)
    }
}
