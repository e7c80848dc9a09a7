/*
 * Tests the data layer under Robolectric against the real database that DatabaseModule builds in
 * the test app's files. The tests cover a migration from schema version 6, DAO ordering, soft
 * deletes, reordering and note visibility, date lookups in a zone west of UTC, a backup JSON round
 * trip, and invite codes and snapshot encryption. Each database test calls open() before it uses
 * any DAO. The db field keeps the last instance so that the @After method can close it.
 */
package com.pelvivio.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.pelvivio.data.backup.BackupCodec
import com.pelvivio.data.backup.FamilyBackup
import com.pelvivio.data.backup.InviteCodec
import com.pelvivio.data.backup.SnapshotCrypto
import com.pelvivio.data.backup.SyncInvite
import com.pelvivio.data.local.AppDatabase
import com.pelvivio.data.local.entity.Family
import com.pelvivio.data.local.entity.Note
import com.pelvivio.data.local.entity.SharedFamilyRef
import com.pelvivio.data.local.entity.ShoppingItem
import com.pelvivio.data.local.entity.Task
import com.pelvivio.data.local.entity.User
import com.pelvivio.data.local.entity.WishlistGroup
import com.pelvivio.data.local.entity.WishlistItem
import com.pelvivio.data.repository.EventRepository
import com.pelvivio.data.repository.ShoppingRepository
import com.pelvivio.data.repository.TaskRepository
import com.pelvivio.di.DatabaseModule
import com.pelvivio.util.DateUtils
import java.time.LocalDate
import java.time.ZoneId
import java.util.TimeZone
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Runs on a plain Application, so that PelviVioApp opens no database of its own beside the tests'. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DataLayerTest {
    /**
     * The database file path is resolved from this application context, both by Room and by the
     * raw SQLite rewrite in the migration test.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Null until a test opens a database; the pure codec tests never set it, so close() has
     * nothing to do for them.
     */
    private var db: AppDatabase? = null

    /**
     * Each call replaces db, so after a reopen only the newest instance is tracked and closed.
     */
    private fun open(): AppDatabase = DatabaseModule.provideDatabase(context).also { db = it }

    @After
    fun close() {
        // In the migration test the first instance is already closed by hand; only the reopened
        // one is closed here.
        db?.close()
    }

    @Test
    fun version6DatabaseMigratesTo7AndOpens() = runBlocking {
        // Creates the file at the current schema, with family f1 present so the hand-inserted
        // wishlist group row satisfies its foreign key to families.
        open().familyDao().insertFamily(Family(id = "f1", name = "Ивановы", inviteCode = "ABC123", createdBy = "u1"))
        // Room must release the file before raw SQL rewrites its schema underneath it.
        db!!.close()
        // Put the file back to version 6: wishlist_groups as MIGRATION_1_2 created it, with a row.
        val file = context.getDatabasePath(AppDatabase.DATABASE_NAME)
        // use() closes the raw handle, so the lowered version is on disk before Room opens the
        // file again.
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READWRITE).use { raw ->
            raw.execSQL("DROP TABLE wishlist_groups")
            // This older table has no isArchived or archivedAt columns; the migration must add
            // them, and the assertions expect false and null.
            raw.execSQL("CREATE TABLE IF NOT EXISTS `wishlist_groups` (`id` TEXT NOT NULL, `familyId` TEXT NOT NULL, `name` TEXT NOT NULL, `sharedWith` TEXT NOT NULL, `createdBy` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`familyId`) REFERENCES `families`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)")
            raw.execSQL("CREATE INDEX IF NOT EXISTS `index_wishlist_groups_familyId` ON `wishlist_groups` (`familyId`)")
            raw.execSQL("CREATE INDEX IF NOT EXISTS `index_wishlist_groups_createdBy` ON `wishlist_groups` (`createdBy`)")
            // sharedWith is stored as JSON array text, which must read back as a list of
            // SharedFamilyRef; isDeleted 0 keeps the row visible.
            raw.execSQL("INSERT INTO wishlist_groups VALUES ('g1', 'f1', 'Подарки', '[{\"code\":\"XYZ789\",\"name\":\"Петровы\"}]', 'u1', 1, 1, 0)")
            // Setting user_version to 6 makes the next Room open run the 6→7 migration.
            raw.version = 6
        }
        // first() takes the flow's first emission; the row must exist, hence !!.
        val group = open().wishlistGroupDao().getGroupById("g1").first()!!
        assertEquals("Подарки", group.name)
        assertEquals(listOf(SharedFamilyRef("XYZ789", "Петровы")), group.sharedWith)
        assertFalse(group.isArchived)
        assertNull(group.archivedAt)
    }

    @Test
    fun daoRulesOrderSoftDeleteReorderAndVisibility() = runBlocking {
        val database = open()
        val tasks = TaskRepository(database.taskDao())
        // Positions are given out of order (0, 2, 1); "Готово" has the lowest position but is
        // completed, so it must sort last.
        val done = tasks.createTask("f1", "Готово", null, null, null, false, null, false, null, "normal", "u1", position = 0)
        val second = tasks.createTask("f1", "Второе", null, null, null, false, null, false, null, "normal", "u1", position = 2)
        val first = tasks.createTask("f1", "Первое", null, null, null, false, null, false, null, "normal", "u1", position = 1)
        tasks.markAsCompleted(done.id)
        // Active before completed, then by position.
        assertEquals(listOf("Первое", "Второе", "Готово"), tasks.getTasks("f1").first().map { it.title })
        // Positions follow list index times 1000: second at index 0 gets 0, first at index 1 gets
        // 1000.
        tasks.reorderTasks(listOf(second.id, first.id))
        assertEquals(listOf(0L, 1000L), listOf(second.id, first.id).map { tasks.getTaskById(it).first()!!.position })

        // Soft delete hides a row; the cleanup removes only rows deleted before the cutoff.
        tasks.deleteTask(first.id)
        assertEquals(listOf("Второе", "Готово"), tasks.getTasks("f1").first().map { it.title })
        // No row was deleted before epoch 0, so nothing is purged; a cutoff one minute ahead
        // covers the row just deleted, so exactly 1 goes.
        assertEquals(0, database.taskDao().purgeDeletedOlderThan(0))
        assertEquals(1, database.taskDao().purgeDeletedOlderThan(System.currentTimeMillis() + 60_000))

        // Shopping: bought items sink below the active ones; reorder spaces positions.
        val shopping = ShoppingRepository(database.shoppingItemDao())
        val milk = shopping.createShoppingItem("f1", "Молоко", "groceries", "2", "u1", position = 0)
        val soap = shopping.createShoppingItem("f1", "Мыло", "household", null, "u1", position = 1)
        // The completing user, u2, is stored as completedBy even though u1 created the item.
        shopping.markAsCompleted(milk.id, "u2")
        assertEquals(listOf("Мыло", "Молоко"), shopping.getShoppingItems("f1").first().map { it.title })
        assertEquals("u2", database.shoppingItemDao().getShoppingItemById(milk.id).first()!!.completedBy)
        shopping.reorderShoppingItems(listOf(milk.id, soap.id))
        // Soap is at index 1 of the new order, so 1 × 1000.
        assertEquals(1000L, database.shoppingItemDao().getShoppingItemById(soap.id).first()!!.position)

        // Notes: a private note is seen by its author alone.
        database.noteDao().insertNote(Note(id = "n1", familyId = "f1", title = "Общая", content = "", createdBy = "u1"))
        // n1 relies on Note's default isShared, which the assertions show to be shared; n2 is
        // explicitly private.
        database.noteDao().insertNote(Note(id = "n2", familyId = "f1", title = "Личная", content = "", isShared = false, createdBy = "u1"))
        assertEquals(setOf("Общая", "Личная"), database.noteDao().getNotes("f1", "u1").first().map { it.title }.toSet())
        // u2 is not the author of n2, so only the shared note is returned.
        assertEquals(listOf("Общая"), database.noteDao().getNotes("f1", "u2").first().map { it.title })
    }

    @Test
    fun dayLookupsTakeTheDeviceDayAndSkipDeletedRows() = runBlocking {
        // The default zone is JVM-wide; it is saved so the finally block can restore it for later
        // tests.
        val zone = TimeZone.getDefault()
        // West of UTC, where a date's midnight UTC falls on the day before.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            val database = open()
            val day = LocalDate.of(2026, 12, 17)
            // Noon local time (12:00 EST = 17:00 UTC) sits mid-day, so the event belongs to Dec 17
            // on the device whatever the UTC offset.
            val noon = day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            val events = EventRepository(database.eventDao())
            suspend fun event(title: String) =
                events.createEvent("f1", title, null, noon, null, true, true, "weekly", false, null, null, null, "u1")
            event("Йога")
            // The second event is soft-deleted right after creation; each lookup must skip it.
            events.deleteEvent(event("Отменено").id)
            assertEquals(listOf("Йога"), events.getEventsByDate("f1", day).first().map { it.title })
            assertEquals(listOf("Йога"), events.getRecurringEvents("f1").first().map { it.title })

            val tasks = TaskRepository(database.taskDao())
            // The due time is the end of the local day, so the task falls on the same day as the
            // events.
            val due = DateUtils.getEndOfDay(noon)
            suspend fun task(title: String) =
                tasks.createTask("f1", title, null, due, null, false, null, false, null, "normal", "u1")
            task("Полить цветы")
            tasks.deleteTask(task("Отменено").id)
            // Date, due-by and assigned-to lookups must each return only the undeleted task;
            // due-by is given the exact due time as its cutoff.
            for (found in listOf(tasks.getTasksByDate("f1", day), tasks.getTasksDueBy("f1", due), tasks.getTasksAssignedTo("f1", "u1"))) {
                assertEquals(listOf("Полить цветы"), found.first().map { it.title })
            }
        } finally {
            // Restored even when an assertion fails, so the zone never leaks into other tests.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun backupReadsBackWhatItWrote() {
        // Every field is set away from its default (a negative position, a private note, an
        // archived group), so any field the codec drops or mangles breaks equality.
        val backup = FamilyBackup(
            exportedAt = 42,
            family = Family(id = "f1", name = "Ивановы", inviteCode = "ABC123", createdBy = "u1", createdAt = 1, updatedAt = 2),
            users = listOf(User(id = "u1", googleId = "g1", email = "anna@example.com", displayName = "Анна", familyId = "f1", createdAt = 1, updatedAt = 2)),
            tasks = listOf(Task(id = "t1", familyId = "f1", title = "Полить цветы", isCompleted = true, completedAt = 5, priority = "high", isPersonal = true, position = 3000, createdBy = "u1", createdAt = 1, updatedAt = 2)),
            shoppingItems = listOf(ShoppingItem(id = "s1", familyId = "f1", title = "Хлеб", category = "groceries", quantity = "1", isCompleted = true, isUrgent = true, completedAt = 7, completedBy = "u2", position = -5, createdBy = "u2", createdAt = 1, updatedAt = 2)),
            notes = listOf(Note(id = "n1", familyId = "f1", title = "Код", content = "1234", photoUris = emptyList(), isShared = false, createdBy = "u1", createdAt = 1, updatedAt = 2)),
            wishlistItems = listOf(WishlistItem(id = "w1", familyId = "f1", ownerId = "u1", title = "Книга", url = "https://shop.example/book", groupId = "g1", isReserved = true, reservedBy = "u2", reservedAt = 9, createdAt = 1, updatedAt = 2)),
            wishlistGroups = listOf(WishlistGroup(id = "g1", familyId = "f1", name = "Подарки", sharedWith = listOf(SharedFamilyRef("XYZ789", "Петровы")), createdBy = "u1", createdAt = 1, updatedAt = 2, isArchived = true, archivedAt = 3)),
            ownerUserId = "u1",
        )
        // Data-class equality compares every field of the backup and its nested lists.
        assertEquals(backup, BackupCodec.fromJson(BackupCodec.toJson(backup)))
    }

    @Test
    fun inviteAndSnapshotRoundTripsAndRefusals() {
        val invite = SyncInvite(url = "https://snapshot.example/s/1", key = SnapshotCrypto.generateKeyBase64())
        val code = InviteCodec.encode(invite)
        // Decoding trims surrounding whitespace.
        assertEquals(invite, InviteCodec.decode("  $code "))
        // A code with its PREFIX removed still decodes.
        assertEquals(invite, InviteCodec.decode(code.removePrefix(InviteCodec.PREFIX)))
        // A malformed body after the prefix is refused with IllegalStateException.
        assertThrows(IllegalStateException::class.java) { InviteCodec.decode("fh-v2:!!!") }
        assertThrows(IllegalStateException::class.java) {
            // An empty URL encodes without error but is refused when decoded.
            InviteCodec.decode(InviteCodec.encode(SyncInvite(url = "", key = "k")))
        }

        val json = """{"family":"Ивановы"}"""
        // The sealed result is Base64 text, which the tamper check below decodes.
        val sealed = SnapshotCrypto.encrypt(json, invite.key)
        assertEquals(json, SnapshotCrypto.decrypt(sealed, invite.key))
        // A new IV each time, and a wrong key or altered data is refused.
        assertFalse(sealed == SnapshotCrypto.encrypt(json, invite.key))
        assertThrows(IllegalStateException::class.java) { SnapshotCrypto.decrypt(sealed, SnapshotCrypto.generateKeyBase64()) }
        // Byte 20 of the decoded data is changed by one; decrypt must detect the change rather
        // than return altered text.
        val altered = java.util.Base64.getDecoder().decode(sealed).also { it[20] = (it[20] + 1).toByte() }
        assertThrows(IllegalStateException::class.java) {
            SnapshotCrypto.decrypt(java.util.Base64.getEncoder().encodeToString(altered), invite.key)
        }
    }
}
