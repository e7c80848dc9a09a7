/*
 * Runs the app end to end under Robolectric against ReplacementServer's Yandex Disk endpoints. It
 * checks that the profile connects through a browser redirect, that the family is uploaded as one
 * JSON file, that a restore merges a file back into the family, and that the scheduled
 * BackupWorker uploads only once a token exists. Each test starts the server in fresh and closes
 * the driver in stop. connect needs the Profile tab on screen. backup reads whatever was last
 * written at YandexPaths.backupPath, whether by the app or by the test.
 */
package com.pelvivio

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.platform.app.InstrumentationRegistry
import androidx.work.ListenableWorker.Result
import androidx.work.WorkManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pelvivio.data.backup.YandexPaths
import com.pelvivio.data.local.entity.Task
import com.pelvivio.data.local.entity.User
import com.pelvivio.stubs.ReplacementServer
import com.pelvivio.work.BackupWorker
import com.pelvivio.work.SyncScheduler
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackupTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val driver = AppDriver(compose)
    private lateinit var server: ReplacementServer

    @Before
    fun fresh() {
        // Assigned anew before every test, so Disk files, tokens and availability set by one test
        // do not carry into the next.
        server = driver.startServer()
    }

    @After
    fun stop() = driver.finish()

    /** On Profile: the button opens Yandex's authorise page; the browser's redirect comes back to MainActivity. */
    private fun connect(button: String = "Подключить Яндекс.Диск") {
        driver.click(button)
        // The button's only observable effect is an ACTION_VIEW intent for the authorise page.
        // Robolectric records that intent instead of opening a browser.
        val authorize = shadowOf(driver.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, authorize.action)
        // The server turns the authorise URL into the redirect URI a browser would be sent to.
        val redirect = Intent(Intent.ACTION_VIEW, Uri.parse(server.yandexDisk.authorizeRedirect(authorize.dataString!!)))
        // Checks that the manifest routes this redirect to MainActivity, so the intent delivered
        // by hand below matches what a real browser would trigger.
        assertEquals(MainActivity::class.java.name, driver.app.packageManager.resolveActivity(redirect, 0)!!.activityInfo.name)
        // The intent goes to the running activity as a new intent, not as a fresh launch. Waiting
        // for the backup button confirms that the connection took.
        driver.scenario!!.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, redirect) }
        driver.waitFor("Создать копию")
    }

    private fun startConnected() {
        driver.start().signUp()
        driver.openTab("Профиль")
        connect()
    }

    /**
     * The non-null assertion throws if nothing has been uploaded yet. Tests that expect no file
     * call file() directly instead.
     */
    private fun backup(): JsonObject = JsonParser.parseString(String(server.yandexDisk.file(YandexPaths.backupPath())!!)).asJsonObject

    @Test
    fun connectYandexDisk() {
        startConnected()
        driver.waitFor("Яндекс.Диск подключён, копий ещё нет")
    }

    @Test
    fun backUpNowUploadsTheFamilyAsOneJsonFile() {
        startConnected()
        driver.click("Создать копию")
        driver.waitFor("Резервная копия создана")
        driver.waitFor("Последняя копия:", substring = true)
        assertEquals("Ивановы", backup()["family"].asJsonObject["name"].asString)
    }

    @Test
    fun restoreMergesTheBackupIntoTheFamily() {
        startConnected()
        driver.click("Создать копию")
        driver.waitFor("Резервная копия создана")
        val me = driver.me()
        val copy = backup().apply {
            // Appends a task the app has never seen, so the restore must report exactly one row
            // added and none updated.
            getAsJsonArray("tasks").add(Gson().toJsonTree(Task(id = "t-copy", familyId = me.familyId, title = "Полить цветы", createdBy = me.id)))
        }
        server.yandexDisk.putFile(YandexPaths.backupPath(), copy.toString().toByteArray())
        driver.click("Восстановить")
        driver.waitFor("Готово: добавлено 1, обновлено 0")
        driver.openTab("Задачи")
        driver.waitFor("Полить цветы")
    }

    @Test
    fun workerIsScheduledAndBacksUpOnlyWithAToken() {
        driver.start().signUp()
        // Signing up alone must leave the unique backup work enqueued and not finished.
        val work = WorkManager.getInstance(driver.app).getWorkInfosForUniqueWork(SyncScheduler.BACKUP_WORK_NAME).get()
        assertFalse(work.single().state.isFinished)
        // With no Disk token the worker still reports success, while the assertion after it shows
        // that no file was written.
        assertEquals(Result.success(), driver.runWorker(BackupWorker::class.java))
        assertNull(server.yandexDisk.file(YandexPaths.backupPath()))

        driver.openTab("Профиль")
        connect()
        assertEquals(Result.success(), driver.runWorker(BackupWorker::class.java))
        assertEquals("Ивановы", backup()["family"].asJsonObject["name"].asString)
        driver.waitFor("Последняя копия:", substring = true)

        // A failing Disk is retried three times, then the run fails.
        server.yandexDisk.up = false
        // Attempts 0, 1 and 2 each give retry and attempt 3 gives failure, so the worker gives up
        // on its fourth run.
        assertEquals(listOf(Result.retry(), Result.retry(), Result.retry(), Result.failure()),
            (0..3).map { driver.runWorker(BackupWorker::class.java, attempt = it) })
    }

    @Test
    fun refusedTokenIsDroppedAndTheCardAsksToConnectAgain() {
        startConnected()
        driver.click("Создать копию")
        driver.waitFor("Резервная копия создана")
        // The server now refuses the stored token. The next backup must drop it and switch the
        // card to the reconnect message and button.
        server.yandexDisk.revokeTokens()
        driver.click("Создать копию")
        driver.waitFor("Доступ к Яндекс.Диску истёк — подключите его снова")
        connect("Подключить снова")
        driver.click("Создать копию")
        driver.waitFor("Резервная копия создана")
    }

    @Test
    fun restoreKeepsNewerLocalRowsAndMovesCollidingUniqueKeysAside() {
        startConnected()
        driver.click("Создать копию")
        driver.waitFor("Резервная копия создана")
        val me = driver.me()
        // The local and copied versions of each id differ only in title and updatedAt, so
        // updatedAt decides the merge.
        fun task(id: String, title: String, updatedAt: Long) =
            Task(id = id, familyId = me.familyId, title = title, createdBy = me.id, createdAt = 1, updatedAt = updatedAt)
        driver.db {
            taskDao().insertTask(task("t-old", "Местная старая", 1_000))
            taskDao().insertTask(task("t-new", "Местная новая", 3_000))
        }
        val gson = Gson()
        val copy = backup().apply {
            // The copy's 2000 is newer than the local 1000, so the restore must overwrite t-old's
            // title.
            getAsJsonArray("tasks").add(gson.toJsonTree(task("t-old", "Из копии", 2_000)))
            // The copy's 2000 is older than the local 3000, so t-new keeps its local title.
            getAsJsonArray("tasks").add(gson.toJsonTree(task("t-new", "Из копии", 2_000)))
            // A profile from another device with this user's Google id and e-mail.
            getAsJsonArray("users").add(gson.toJsonTree(me.copy(id = "u-twin", displayName = "Двойник")))
        }
        server.yandexDisk.putFile(YandexPaths.backupPath(), copy.toString().toByteArray())
        driver.click("Восстановить")
        driver.waitFor("Готово: добавлено 1, обновлено 1")
        driver.db {
            assertEquals("Из копии", taskDao().getTaskById("t-old").first()!!.title)
            assertEquals("Местная новая", taskDao().getTaskById("t-new").first()!!.title)
            // The local user row must come through unchanged, even though the twin shares its
            // Google id and e-mail.
            assertEquals(me, userDao().getUserById(me.id).first())
            val twin = userDao().getUserById("u-twin").first()!!
            // The twin is kept under its own id, with googleId and email rebuilt from that id, so
            // the unique keys no longer collide with the local user.
            assertEquals("sync-u-twin" to User.syntheticEmail("u-twin"), twin.googleId to twin.email)
        }
    }
}
