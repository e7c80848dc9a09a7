/*
 * Runs the app on several simulated devices against a local sync server to check family sync. It
 * covers Google sign-in, creating and joining a family by invite code, the encrypted snapshots
 * each device publishes and pulls from its peers, the periodic SyncWorker, and removal from the
 * family. AppDriver switches devices within one test. The helper peerPublishes acts for another
 * member directly on the server, using the family key kept in preferences. organiser opens each
 * test that has a family, since it creates the family and returns the code that join and
 * peerPublishes need.
 */
package com.pelvivio

import android.content.ClipboardManager
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.work.ListenableWorker.Result
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.gson.JsonParser
import com.pelvivio.data.backup.AutoSyncManager
import com.pelvivio.data.backup.BackupCodec
import com.pelvivio.data.backup.FamilyBackup
import com.pelvivio.data.backup.PeerLink
import com.pelvivio.data.backup.ServerAuthClient
import com.pelvivio.data.backup.ServerSnapshotTransport
import com.pelvivio.data.backup.SnapshotCrypto
import com.pelvivio.data.local.entity.FamilyMember
import com.pelvivio.data.local.entity.Task
import com.pelvivio.data.local.entity.User
import com.pelvivio.data.prefs.DataStoreUserPreferencesRepository
import com.pelvivio.stubs.GoogleSignInStandIn
import com.pelvivio.stubs.ReplacementServer
import com.pelvivio.work.SyncScheduler
import com.pelvivio.work.SyncWorker
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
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

@RunWith(RobolectricTestRunner::class)
class FamilySyncTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val driver = AppDriver(compose)
    private lateinit var server: ReplacementServer
    /**
     * A getter, so each use builds a new repository from driver.app rather than keeping one object
     * across device switches.
     */
    private val prefs get() = DataStoreUserPreferencesRepository(driver.app)

    @Before
    fun setUp() {
        server = driver.startServer()
    }

    @After
    fun tearDown() = driver.finish()

    private fun google(account: String) {
        // The account, as an email and a name joined by a bar, goes in a system property that
        // sign-in reads. It must therefore be set before the button is tapped.
        System.setProperty(GoogleSignInStandIn.ACCOUNT_PROPERTY, account)
        driver.click("Войти через Google")
        driver.waitFor("Создать семью") // shown once the server token is in
    }

    /** Anna signs in with Google and creates a family; [before] runs ahead of Profile, where sync switches on. Returns the code. */
    private fun organiser(before: () -> Unit = {}): String {
        driver.start()
        google("anna@example.com|Анна")
        driver.type("Название семьи", "Ивановы")
        driver.click("Создать семью")
        driver.waitFor("Сегодня")
        before()
        driver.openTab("Профиль")
        // Opening Profile switches sync on, with this device as the only snapshot participant.
        driver.waitFor("Обмен включён: участников снимков — 1")
        val family = driver.me().familyId!!
        // The invite code is read from the family row; join types it in on the other device.
        return driver.db { familyDao().getFamilyByIdOnce(family)!!.inviteCode }
    }

    private fun join(account: String, code: String) {
        google(account)
        driver.click("Присоединиться по коду")
        driver.type("Номер семьи", code)
        driver.click("Присоединиться")
    }

    private fun addTask(title: String) {
        driver.openTab("Задачи")
        driver.addButton()
        driver.type("Название", title)
        driver.click("Добавить")
        driver.waitFor(title)
    }

    /** Waits until this device's snapshot on the server, decrypted with the family key, holds [text]. */
    private fun waitPublished(text: String) = compose.waitUntil(20_000) {
        runBlocking {
            // The join saves the device's own URL last; until then there is nothing to read.
            val url = prefs.syncOwnUrl.first() ?: return@runBlocking false
            // Fetches this device's published snapshot over HTTP; a null result means nothing is
            // stored at that URL yet.
            val snapshot = ServerSnapshotTransport(ServerAuthClient(prefs)).downloadSnapshot(url)
            // The text is searched in the decrypted JSON, so any field that contains it counts.
            snapshot != null && text in SnapshotCrypto.decrypt(snapshot, prefs.syncFamilyKey.first()!!)
        }
    }

    /** Another member's device as the server sees it: [backup] published under [userId], registered under [code]. */
    private fun peerPublishes(code: String, userId: String, backup: FamilyBackup) = runBlocking {
        // Built on this device's preferences only to make HTTP calls; the peer's own JWT is
        // obtained below and sent explicitly.
        val http = ServerAuthClient(prefs)
        val idToken = GoogleSignInStandIn.idToken("$userId@example.com", userId)
        // Exchanges an ID token made for the peer's account for a JWT at the auth endpoint; the
        // second element of the result is the response body.
        val jwt = JsonParser.parseString(http.request("POST", "${server.baseUrl}/auth", """{"idToken":"$idToken"}""").second)
            .asJsonObject["token"].asString
        // Uses the family key this device holds, so this device can decrypt what the peer uploads.
        val key = prefs.syncFamilyKey.first()!!
        val url = "${server.baseUrl}/snapshots/$userId"
        // Uploads the encrypted backup under the peer's own snapshot URL.
        http.request("PUT", url, SnapshotCrypto.encrypt(BackupCodec.toJson(backup), key), mapOf("Authorization" to "Bearer $jwt"))
        // Registers that URL and the key with the invite, so members' devices can learn of the
        // peer when they next sync.
        http.request("POST", "${server.baseUrl}/invites/$code/members", """{"url":"$url","name":"$userId","key":"$key"}""",
            mapOf("Authorization" to "Bearer $jwt"))
    }

    @Test
    fun profileSwitchesSyncOnShowsTheCodeAndSyncsNow() = runBlocking<Unit> {
        val code = organiser()
        driver.click("Скопировать код")
        // The copy button must put exactly the family's invite code on the clipboard.
        assertEquals(code, driver.app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString())
        driver.click("Синхронизировать")
        // A lone device has nothing to merge, so both counts are zero.
        driver.waitFor("Готово: добавлено 0, обновлено 0")
        // The gateway down and no token kept: the card shows the error; once it is back, sync works again.
        server.authAvailable = false
        // Clearing the stored JWT forces a new login, which then fails while the gateway is down.
        prefs.saveServerJwt(null)
        driver.click("Синхронизировать")
        driver.waitFor("Ошибка: Не удалось войти на сервер синхронизации", substring = true)
        server.authAvailable = true
        driver.click("Синхронизировать")
        driver.waitFor("Готово: добавлено 0, обновлено 0")
    }

    @Test
    fun secondDeviceJoinsByTheCodeAndTheSameAccountChoosesItsProfile() {
        val code = organiser { addTask("Купить хлеб") }
        driver.switchDevice()
        join("boris@example.com|Борис", code)
        driver.openTab("Задачи")
        // A task added before sync was switched on still reaches the new member.
        driver.waitFor("Купить хлеб")
        driver.openTab("Профиль")
        driver.waitFor("Анна (создатель)")
        driver.waitFor("Борис (вы)")
        // Anna on a new phone: her profile is offered; cancel keeps her out, then she takes it.
        driver.switchDevice()
        join("anna@example.com|Анна", code)
        // Joining again with the same account offers the existing profile; cancelling returns to
        // the join screen without joining.
        driver.click("Отмена")
        driver.waitFor("Присоединение к семье")
        driver.click("Присоединиться")
        driver.click("Анна · Организатор")
        driver.openTab("Профиль")
        driver.waitFor("Анна (создатель)")
        driver.waitFor("Борис")
        val family = driver.me().familyId!!
        // Taking the offered profile must reuse it, so exactly one user row in the family has that
        // name.
        assertEquals(1, driver.db { userDao().getUsersByFamily(family).first().count { it.displayName == "Анна" } })
    }

    @Test
    fun changesReachTheOtherDeviceByPushPullInFrontAndTheWorker() {
        val code = organiser()
        val anna = driver.switchDevice()
        join("boris@example.com|Борис", code)
        addTask("Позвонить маме")
        // Blocks until the published snapshot holds the task, so the other device's pull cannot
        // run too early.
        waitPublished("Позвонить маме")
        // Anna's phone comes to the front and pulls it.
        val boris = driver.switchDevice(anna)
        driver.openTab("Задачи")
        // The longer timeout allows for the pull that returning to the front starts.
        driver.waitFor("Позвонить маме", timeout = 20_000)
        addTask("Купить молоко")
        waitPublished("Купить молоко")
        // Boris's phone in the background: the periodic SyncWorker that SyncScheduler keeps brings it.
        driver.switchDevice(boris, front = false)
        // The periodic sync work must still be waiting in WorkManager while this device is in the
        // background.
        assertEquals(WorkInfo.State.ENQUEUED,
            WorkManager.getInstance(driver.app).getWorkInfosForUniqueWork(SyncScheduler.UNIQUE_WORK_NAME).get().single().state)
        assertEquals(Result.success(), driver.runWorker(SyncWorker::class.java))
        val family = driver.me().familyId!!
        // One worker run is enough to bring the other device's task into this database.
        assertTrue(driver.db { taskDao().getAllTasksForFamily(family).any { it.title == "Купить молоко" } })
    }

    @Test
    fun backInFrontWithinThePollDelayKeepsOnePollingLoop() {
        driver.start().signUp()
        // Reads AutoSyncManager's private scope by reflection so that its live child jobs can be
        // counted.
        val scope = AutoSyncManager::class.java.getDeclaredField("scope").apply { isAccessible = true }
            .get(driver.app.autoSyncManager) as CoroutineScope
        fun running() = scope.coroutineContext[Job]!!.children.count { it.isActive }
        // Three quick trips to the background and back, each just past the lifecycle delay, must
        // not leave extra polling loops behind.
        repeat(3) {
            driver.scenario!!.moveToState(Lifecycle.State.CREATED)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800)) // ProcessLifecycleOwner's 700 ms
            driver.scenario!!.moveToState(Lifecycle.State.RESUMED)
        }
        // Once the sync that the return to the front asked for has run, only the poll loop is left.
        driver.until(6_000) { running() <= 1 }
        assertEquals(1, running())
    }

    @Test
    fun organiserRemovesAMemberAndTheMembersDeviceLearnsItOnItsNextSync() {
        val code = organiser()
        val anna = driver.switchDevice()
        join("boris@example.com|Борис", code)
        driver.waitFor("Сегодня")
        val boris = driver.switchDevice(anna)
        driver.openTab("Профиль")
        driver.click("Синхронизировать")
        driver.waitFor("Борис")
        compose.onNodeWithContentDescription("Удалить").performClick()
        driver.click("Удалить")
        driver.click("Понятно")
        driver.gone("Борис")
        // Anna's device no longer pulls his snapshot.
        driver.click("Синхронизировать")
        // After the removal, the snapshot participant count is back to one.
        driver.waitFor("Обмен включён: участников снимков — 1")
        // Boris's phone: its next sync (the worker's, unless a pull came first) drops the family.
        driver.switchDevice(boris)
        // The worker's result is ignored. What matters is that its sync takes the family off this
        // device, shown by the family screen.
        driver.runWorker(SyncWorker::class.java)
        driver.waitFor("Ваша семья")
    }

    @Test
    fun pullMergesPeersNewestWinsWorkerRetriesAndSelfRemovalLeaves() = runBlocking<Unit> {
        lateinit var me: User
        // Seeds three tasks before sync switches on, with updatedAt values set against the peer's
        // copies below.
        val code = organiser {
            me = driver.me()
            driver.db {
                taskDao().insertTask(Task("t1", me.familyId, "Своё новее", createdBy = me.id, updatedAt = 2_000))
                taskDao().insertTask(Task("t2", me.familyId, "Старое", createdBy = me.id, updatedAt = 1_000))
                taskDao().insertTask(Task("t3", me.familyId, "Своё равное", createdBy = me.id, updatedAt = 1_000))
            }
        }
        val family = me.familyId!!
        val vera = User("u-vera", "g-vera", "vera@example.com", "Вера", familyId = family)
        // Compared with the local tasks: for t1 the local 2000 beats 1000; for t2 the peer's 2000
        // beats 1000; t3 ties at 1000; t4 exists only in the peer's backup.
        val veraBackup = FamilyBackup(
            users = listOf(vera),
            members = listOf(FamilyMember("m-vera", family, vera.id)),
            tasks = listOf(
                Task("t1", family, "Чужое старее", createdBy = vera.id, updatedAt = 1_000),
                Task("t2", family, "Новое", createdBy = vera.id, updatedAt = 2_000),
                Task("t3", family, "Чужое равное", createdBy = vera.id, updatedAt = 1_000),
                Task("t4", family, "Полить цветы", createdBy = vera.id),
            ),
            ownerUserId = vera.id,
            // A peer Vera knows of (no snapshot on the server yet) and Anna herself.
            peers = listOf(PeerLink("u-dima", "Дима", "${server.baseUrl}/snapshots/u-dima"), PeerLink(me.id, "Анна", prefs.syncOwnUrl.first()!!)),
        )
        peerPublishes(code, vera.id, veraBackup)
        driver.click("Синхронизировать")
        driver.waitFor("Готово: добавлено", substring = true)
        // The pull brings the count to three: this device, the peer that published, and the peer
        // it lists, which has nothing published.
        driver.waitFor("Обмен включён: участников снимков — 3")
        // The sorted titles cover each case: the newer version wins from either side, a tie keeps
        // the local title, and the new task is added.
        assertEquals(listOf("Новое", "Полить цветы", "Своё новее", "Своё равное"),
            driver.db { taskDao().getAllTasksForFamily(family).map { it.title }.sorted() })
        driver.waitFor("Вера")
        driver.click("Синхронизировать")
        // The second sync reports one participant unreachable, the listed peer with no snapshot.
        driver.waitFor("недоступно участников: 1", substring = true)

        server.authAvailable = false
        prefs.saveServerJwt(null)
        // While sign-in fails, the worker returns retry at attempt 2 and failure at attempt 3.
        assertEquals(Result.retry(), driver.runWorker(SyncWorker::class.java, attempt = 2))
        assertEquals(Result.failure(), driver.runWorker(SyncWorker::class.java, attempt = 3))
        server.authAvailable = true

        // Vera's snapshot says Anna was removed, later than Anna's own row: Anna's device leaves the family.
        val mine = driver.db { familyMemberDao().getMembership(family, me.id)!! }
        // The deleted membership keeps the local row's id, so the merge weighs it against that row
        // and the deletion is taken because its updatedAt is higher.
        peerPublishes(code, vera.id, veraBackup.copy(members = veraBackup.members + mine.copy(isDeleted = true, updatedAt = mine.updatedAt + 1)))
        driver.click("Синхронизировать")
        driver.waitFor("Ваша семья")
    }
}
