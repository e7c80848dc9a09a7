package com.pelvivio

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.view.ViewGroup
import androidx.compose.ui.platform.AbstractComposeView
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import android.os.Looper
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModel
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.pelvivio.data.backup.AutoSyncManager
import com.pelvivio.data.local.AppDatabase
import com.pelvivio.data.local.entity.User
import com.pelvivio.data.prefs.DataStoreUserPreferencesRepository
import com.pelvivio.data.prefs.dataStore
import com.pelvivio.session.SessionManager
import com.pelvivio.stubs.GoogleSignInStandIn
import com.pelvivio.stubs.ReplacementServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import java.io.File
import java.time.Duration
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Drives the app as a user does: MainActivity started the way Android starts it (the manifest's
 * PelviVioApp first), screens found by their text.
 */
class AppDriver(val compose: ComposeTestRule) {
    val app: PelviVioApp get() = ApplicationProvider.getApplicationContext()
    var scenario: ActivityScenario<MainActivity>? = null

    /**
     * The preferences' DataStore outlives one test's application: a test starts with none. An edit
     * the app makes on the main thread changes the preferences there, so the main looper runs while
     * this waits; one an earlier test left to its ended main looper holds that DataStore for good,
     * and this test's app gets a DataStore of its own.
     */
    fun clearPreferences() {
        if (edit(5_000) { it.clear() }) return
        val delegate = Class.forName("com.pelvivio.data.prefs.DataStoreUserPreferencesRepositoryKt")
            .getDeclaredField("dataStore\$delegate").apply { isAccessible = true }.get(null)
        delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
        check(edit(15_000) { it.clear() }) { "The preferences could not be cleared" }
    }

    /** Makes [change] after the edits queued before it, the main looper running meanwhile; false past [timeout]. */
    private fun edit(timeout: Long, change: (MutablePreferences) -> Unit): Boolean {
        val done = CoroutineScope(Dispatchers.IO).async { app.dataStore.edit(change) }
        until(timeout) { done.isCompleted }
        return done.isCompleted.also { if (!it) done.cancel() }
    }

    fun start(): AppDriver = apply { if (started !== app) processStarts(); scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { last = it } }

    init {
        // An earlier test may leave its activity open; its ViewModels would act on this test's
        // preferences (one DataStore for all). Its screens are disposed and its ViewModels cleared.
        last?.let { runCatching { (it.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) as? AbstractComposeView)?.disposeComposition() } }
        last?.let { runCatching { it.viewModelStore.clear() } }
        last = null
        // The earlier test's app keeps its background sync, which would publish this test's user
        // (one DataStore for all) from that app's database: it is stopped.
        lastApp?.let { runCatching { (AutoSyncManager::class.java.getDeclaredField("scope").apply { isAccessible = true }.get(it.autoSyncManager) as CoroutineScope).cancel() } }
        lastApp = runCatching { app }.getOrNull()
    }

    /**
     * Android creates the manifest's content providers (androidx.startup's among them) as the app's
     * process starts; Robolectric does not (robolectric#8461). Each test is a new process:
     * AppInitializer and ProcessLifecycleOwner, one for all tests, forget the earlier test's app.
     */
    private fun processStarts() {
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        val process = ProcessLifecycleOwner.get()
        mapOf("startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true).forEach { (field, value) ->
            ProcessLifecycleOwner::class.java.getDeclaredField(field).apply { isAccessible = true }.set(process, value)
        }
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        started = app
    }

    private companion object {
        var last: MainActivity? = null
        var lastApp: PelviVioApp? = null
        var started: PelviVioApp? = null
    }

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
        // A control the app still holds disabled (a sign-in in flight) gets a moment to come back.
        val enabled = hasText(text, substring = substring) and isEnabled()
        runCatching { compose.waitUntil(timeout) { compose.onAllNodes(enabled).fetchSemanticsNodes().isNotEmpty() } }
        val nodes = compose.onAllNodes(enabled)
        return if (nodes.fetchSemanticsNodes().isNotEmpty()) nodes[0] else compose.onAllNodesWithText(text, substring = substring)[0]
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

    /** A new user («Анна», «Ивановы») signs up, [members] join the family, and [tab] opens: answers the user. */
    fun open(tab: String, vararg members: String): User =
        start().signUp().me().also { members.forEach { addMember(it) }; openTab(tab) }

    /** The screen's floating «Добавить» button. */
    fun addButton() = compose.onNodeWithContentDescription("Добавить").performClick()

    /** Waits for the snackbar [message] and clicks its «Отменить». */
    fun undo(message: String) {
        waitFor(message)
        click("Отменить")
    }

    /** A fresh install beside the replacement servers: preferences cleared, the servers started. */
    fun startServer(): ReplacementServer {
        clearPreferences()
        return ReplacementServer.start().also { server = it }
    }

    /**
     * Ends a test: the app's preference edits still queued on the main looper finish (one dropped with
     * this test's looper holds the DataStore that the next test's app reads), the servers stop, and
     * the Google account is forgotten.
     */
    fun finish() {
        edit(5_000) {}
        server?.stop()
        System.clearProperty(GoogleSignInStandIn.ACCOUNT_PROPERTY)
    }

    private var server: ReplacementServer? = null

    fun openTab(label: String) {
        waitFor(label)
        compose.onNode(hasText(label) and isSelectable()).performClick()
        compose.waitForIdle()
    }

    /** The signed-in user's stored row, once the session's save (on the main looper) is stored. */
    fun me(): User {
        var id: String? = null
        until { id = runBlocking { app.dataStore.data.first()[DataStoreUserPreferencesRepository.Keys.USER_ID] }; id != null }
        return runBlocking { app.database.userDao().getUserById(id!!).first()!! }
    }

    /** Another member of the signed-in user's family, put straight into the database as a sync would. */
    fun addMember(name: String): User {
        val user = User(id = "u-$name", googleId = "g-$name", email = User.syntheticEmail("u-$name"), displayName = name, familyId = me().familyId)
        return user.also { runBlocking { app.database.userDao().insertUser(it) } }
    }

    /** The tick box of the list row titled [title]. */
    fun tickBox(title: String) = compose.onNode(isToggleable() and hasParent(hasText(title)))

    /** Waits until the row titled [title] shows ticked, or not ticked when [on] is false. */
    fun waitTicked(title: String, on: Boolean = true) = compose.waitUntil(10_000) {
        compose.onAllNodes(isToggleable() and hasParent(hasText(title)) and if (on) isOn() else isOff())
            .fetchSemanticsNodes().isNotEmpty()
    }

    /** Clicks the last node with this text: the button of the dialog on top (e.g. a confirm «Удалить»). */
    fun clickLast(text: String) = waitFor(text).let { compose.onAllNodesWithText(text).onLast().performClick() }

    /** Replaces the text of the field labelled [field]. */
    fun replace(field: String, value: String) = waitFor(field).let {
        compose.onNode(hasSetTextAction() and hasText(field)).performTextReplacement(value)
    }

    /** Top edge of the first node with this text, to compare the order of rows. */
    fun top(text: String): Float = waitFor(text).fetchSemanticsNode().boundsInRoot.top

    /** Runs [block] on the app's Room database (seeding rows, reading them back). */
    fun <T> db(block: suspend AppDatabase.() -> T): T = runBlocking { app.database.block() }

    /**
     * Runs attempt [attempt] (0 = first) of the app's [worker] as WorkManager would, built by the
     * app's worker factory; WorkManager's own instance outlives a test's application.
     */
    fun runWorker(worker: Class<out CoroutineWorker>, attempt: Int = 0): ListenableWorker.Result {
        val factory = app.workManagerConfiguration.workerFactory
        val executor = Executors.newSingleThreadExecutor()
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), attempt, 0, executor,
            WorkManagerTaskExecutor(executor), factory,
            ProgressUpdater { _, _, _ -> error("no progress") }, ForegroundUpdater { _, _, _ -> error("no foreground") },
        )
        return runBlocking { (factory.createWorker(app, worker.name, params) as CoroutineWorker).doWork() }
    }

    /** One device's own data while another device uses the app: a copy of its database, its preferences. */
    class Device(val db: File, val prefs: Preferences)

    /**
     * Two devices one after the other in one test: keeps this device's data in the result, puts
     * [next]'s in its place (none: a new install) and, with [front], starts the activity again; the
     * app leaves the front meanwhile.
     */
    fun switchDevice(next: Device? = null, front: Boolean = true): Device {
        scenario?.close()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700)) // ProcessLifecycleOwner tells the process left the front after 700 ms
        val sql = app.database.openHelper.writableDatabase
        val kept = Device(File.createTempFile("device", ".db").also { it.delete() }, runBlocking { app.dataStore.data.first() })
        sql.execSQL("VACUUM INTO ?", arrayOf(kept.db.path))
        clearPreferences()
        val tables = sql.query("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite%' " +
            "AND name NOT IN ('android_metadata', 'room_master_table')").use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }
        sql.execSQL("PRAGMA foreign_keys = OFF")
        tables.forEach { sql.execSQL("DELETE FROM `$it`") }
        next?.let { SQLiteDatabase.openDatabase(it.db.path, null, SQLiteDatabase.OPEN_READONLY) }?.use { from ->
            for (table in tables) from.rawQuery("SELECT * FROM `$table`", null).use { c ->
                while (c.moveToNext()) sql.insert(table, SQLiteDatabase.CONFLICT_NONE, ContentValues().also { DatabaseUtils.cursorRowToContentValues(c, it) })
            }
        }
        sql.execSQL("PRAGMA foreign_keys = ON")
        runBlocking { app.dataStore.edit { p -> next?.let { p += it.prefs } } }
        // The app's session (SessionManager) follows the preferences: wait until it is this device's.
        val userId = next?.prefs?.get(DataStoreUserPreferencesRepository.Keys.USER_ID)
        val sessions = AutoSyncManager::class.java.getDeclaredField("sessionManager").apply { isAccessible = true }.get(app.autoSyncManager) as SessionManager
        until { sessions.session.value?.userId == userId }
        if (front) start()
        return kept
    }

    /** The activity's own instance of a screen's ViewModel (same singletons and session), made on the main thread. */
    inline fun <reified T : ViewModel> model(): T {
        lateinit var activity: MainActivity
        scenario!!.onActivity { activity = it }
        lateinit var model: T
        compose.runOnUiThread { model = ViewModelProvider(activity)[T::class.java] }
        return model
    }

    /** Runs the main looper until [condition] holds or [timeout] ms pass (a ViewModel's own coroutines). */
    fun until(timeout: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeout
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }
}
