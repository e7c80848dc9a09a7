/*
 * Declares the Room database over nine entity tables, with one abstract DAO accessor per table for
 * Room to implement. The companion object holds hand-written SQL steps that, once registered with
 * Room's builder, upgrade a stored database from any version from 1 to 6 up to DB_VERSION. Room
 * then checks the migrated tables against the entities. The two registered converters store list
 * fields as JSON text.
 */
package com.pelvivio.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.pelvivio.data.local.converters.SharedFamiliesConverter
import com.pelvivio.data.local.converters.StringListConverter
import com.pelvivio.data.local.dao.EventDao
import com.pelvivio.data.local.dao.FamilyDao
import com.pelvivio.data.local.dao.FamilyMemberDao
import com.pelvivio.data.local.dao.NoteDao
import com.pelvivio.data.local.dao.ShoppingItemDao
import com.pelvivio.data.local.dao.TaskDao
import com.pelvivio.data.local.dao.UserDao
import com.pelvivio.data.local.dao.WishlistGroupDao
import com.pelvivio.data.local.dao.WishlistItemDao
import com.pelvivio.data.local.entity.Event
import com.pelvivio.data.local.entity.Family
import com.pelvivio.data.local.entity.FamilyMember
import com.pelvivio.data.local.entity.Note
import com.pelvivio.data.local.entity.ShoppingItem
import com.pelvivio.data.local.entity.Task
import com.pelvivio.data.local.entity.User
import com.pelvivio.data.local.entity.WishlistGroup
import com.pelvivio.data.local.entity.WishlistItem

/**
 * Raising this number needs a matching Migration from the previous value in ALL_MIGRATIONS, or
 * existing installs have no upgrade path.
 */
const val DB_VERSION = 7

@Database(
    entities = [
        Family::class,
        User::class,
        FamilyMember::class,
        Event::class,
        ShoppingItem::class,
        Task::class,
        WishlistItem::class,
        WishlistGroup::class,
        Note::class
    ],
    version = DB_VERSION,
    exportSchema = true
)
/**
 * Converters registered at database level apply to every entity and DAO here, so any List<String>
 * or List<SharedFamilyRef> field is stored as JSON text.
 */
@TypeConverters(StringListConverter::class, SharedFamiliesConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun familyDao(): FamilyDao
    abstract fun userDao(): UserDao
    abstract fun familyMemberDao(): FamilyMemberDao
    abstract fun eventDao(): EventDao
    abstract fun shoppingItemDao(): ShoppingItemDao
    abstract fun taskDao(): TaskDao
    abstract fun wishlistItemDao(): WishlistItemDao
    abstract fun wishlistGroupDao(): WishlistGroupDao
    abstract fun noteDao(): NoteDao

    companion object {
        const val DATABASE_NAME = "family_hub_db"

        // Migration 1 → 2: event participants/isPersonal + wishlist groups + groupId
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite accepts ADD COLUMN ... NOT NULL only with a non-null DEFAULT, so existing
                // events get '[]', an empty JSON array, and isPersonal 0.
                db.execSQL("ALTER TABLE events ADD COLUMN participants TEXT NOT NULL DEFAULT '[]'")
                db.execSQL("ALTER TABLE events ADD COLUMN isPersonal INTEGER NOT NULL DEFAULT 0")
                // groupId has no default, so every wishlist item that existed before this step is
                // left with NULL, meaning ungrouped.
                db.execSQL("ALTER TABLE wishlist_items ADD COLUMN groupId TEXT")
                // Table columns, the cascading foreign key to families and the index names in the
                // index_<table>_<column> form must match what Room derives from the WishlistGroup
                // entity, since Room compares them after migrating and fails on a mismatch.
                db.execSQL("CREATE TABLE IF NOT EXISTS `wishlist_groups` (`id` TEXT NOT NULL, `familyId` TEXT NOT NULL, `name` TEXT NOT NULL, `sharedWith` TEXT NOT NULL, `createdBy` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`familyId`) REFERENCES `families`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_wishlist_groups_familyId` ON `wishlist_groups` (`familyId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_wishlist_groups_createdBy` ON `wishlist_groups` (`createdBy`)")
            }
        }

        // Migration 2 → 3: updatedAt/isDeleted on family_members
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing memberships get updatedAt 0, which sorts before any real timestamp.
                db.execSQL("ALTER TABLE family_members ADD COLUMN updatedAt INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE family_members ADD COLUMN isDeleted INTEGER NOT NULL DEFAULT 0")
            }
        }

        // Migration 3 → 4: personal tasks / shopping items
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE tasks ADD COLUMN isPersonal INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE shopping_items ADD COLUMN isPersonal INTEGER NOT NULL DEFAULT 0")
            }
        }

        // Migration 4 → 5: manual ordering — numeric position for tasks & shopping items.
        // Pre-existing rows are backfilled from createdAt (negated for shopping items).
        val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The columns must exist before the backfill UPDATEs. Lists sort by position ASC:
                // tasks created at 1000 and 2000 keep oldest first, while shopping items become
                // -1000 and -2000, so the one created at 2000 comes first.
                db.execSQL("ALTER TABLE tasks ADD COLUMN position INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE shopping_items ADD COLUMN position INTEGER NOT NULL DEFAULT 0")
                db.execSQL("UPDATE tasks SET position = createdAt")
                db.execSQL("UPDATE shopping_items SET position = -createdAt")
            }
        }

        // Migration 5 → 6: shopping urgency → category + isUrgent flag.
        // Existing URGENT rows become category GROCERIES + isUrgent = 1.
        val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The column is added before the UPDATE writes it; = compares text exactly, so
                // only rows whose category is lowercase 'urgent' move.
                db.execSQL("ALTER TABLE shopping_items ADD COLUMN isUrgent INTEGER NOT NULL DEFAULT 0")
                db.execSQL("UPDATE shopping_items SET isUrgent = 1, category = 'groceries' WHERE category = 'urgent'")
            }
        }

        // Migration 6 → 7: wishlist group archive.
        // Adds isArchived flag & archivedAt timestamp to wishlist_groups.
        val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE wishlist_groups ADD COLUMN isArchived INTEGER NOT NULL DEFAULT 0")
                // archivedAt has no default, so groups that already existed keep NULL there and
                // isArchived 0, which shows them as unarchived.
                db.execSQL("ALTER TABLE wishlist_groups ADD COLUMN archivedAt INTEGER")
            }
        }

        /**
         * Room chooses the path from each migration's start and end versions, not from array
         * order, so the chain 1→7 must have no gap.
         */
        val ALL_MIGRATIONS = arrayOf(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7)
    }
}
