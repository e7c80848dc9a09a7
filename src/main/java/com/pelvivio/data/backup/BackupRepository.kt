/*
 * Exports one family's data from the local DAOs as a JSON backup, passes that JSON to and from a
 * cloud client, and merges a downloaded backup into the local database. createBackupJson builds a
 * FamilyBackup from the family, user profiles, memberships and per-family content, then encodes it
 * with BackupCodec. applyBackupJson decodes the backup and processes each entity kind in a fixed
 * order. It inserts rows that are missing locally and overwrites known rows only when the incoming
 * updatedAt is strictly greater. It returns the insert and update counts as RestoreStats.
 */
package com.pelvivio.data.backup

import com.pelvivio.data.local.dao.EventDao
import com.pelvivio.data.local.dao.FamilyDao
import com.pelvivio.data.local.dao.FamilyMemberDao
import com.pelvivio.data.local.dao.NoteDao
import com.pelvivio.data.local.dao.ShoppingItemDao
import com.pelvivio.data.local.dao.TaskDao
import com.pelvivio.data.local.dao.UserDao
import com.pelvivio.data.local.dao.WishlistGroupDao
import com.pelvivio.data.local.dao.WishlistItemDao
import com.pelvivio.data.local.entity.User
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

@Singleton
class BackupRepository @Inject constructor(
    private val userDao: UserDao,
    private val familyDao: FamilyDao,
    private val memberDao: FamilyMemberDao,
    private val taskDao: TaskDao,
    private val eventDao: EventDao,
    private val shoppingItemDao: ShoppingItemDao,
    private val noteDao: NoteDao,
    private val wishlistItemDao: WishlistItemDao,
    private val wishlistGroupDao: WishlistGroupDao,
    private val backupClient: CloudBackupClient,
) {
    /**
     * Each Flow-returning DAO call is read with first(), so the export uses a single snapshot
     * rather than observing later changes.
     */
    suspend fun createBackupJson(familyId: String): String {
        val family = familyDao.getFamilyByIdOnce(familyId)
        val memberProfiles = userDao.getUsersByFamily(familyId).first()
        val knownUserIds = memberProfiles.map { it.id }.toHashSet()
        // The roster is used only to find profiles that the family query missed; the exported
        // memberships come from a separate query below.
        val roster = memberDao.getMembersByFamily(familyId).first()
        // Профили участников, которые не привязаны к семье через familyId.
        val missingProfileIds = roster.map { it.userId }
            .filterNot { it in knownUserIds }
            .distinct()
        // The lookup is skipped when every roster user already has a profile. For example, roster
        // userIds [a, b, b, c] with known {a} give missing [b, c], so only those two are fetched.
        val extraProfiles = if (missingProfileIds.isEmpty()) {
            emptyList()
        } else {
            userDao.getUsersByIds(missingProfileIds)
        }
        // exportedAt is the moment the backup is assembled, not the time of any stored row.
        val backup = FamilyBackup(
            exportedAt = System.currentTimeMillis(),
            family = family,
            users = memberProfiles + extraProfiles,
            members = memberDao.getAllMembershipsOfFamily(familyId),
            tasks = taskDao.getAllTasksForFamily(familyId),
            events = eventDao.getAllEventsForFamily(familyId),
            shoppingItems = shoppingItemDao.getAllShoppingItemsForFamily(familyId),
            notes = noteDao.getAllNotesForFamily(familyId),
            wishlistItems = wishlistItemDao.getAllWishlistItemsForFamily(familyId),
            wishlistGroups = wishlistGroupDao.getAllGroupsForFamily(familyId),
        )
        return BackupCodec.toJson(backup)
    }

    /**
     * Returns whatever success flag the client reports; this method does no retry or other
     * handling.
     */
    suspend fun uploadBackup(json: String): Boolean = backupClient.upload(json)

    /**
     * A null result is passed through unchanged, and applyBackupJson accepts only a non-null
     * String, so callers must check for null first.
     */
    suspend fun downloadBackup(): String? = backupClient.download()

    /**
     * Сливает [json] с локальной БД.
     *
     * Отсутствующие локально сущности вставляются, известные перезаписываются,
     * только если версия из бэкапа свежее по `updatedAt`.
     *
     * Исключение — участники семьи: участники с `isDeleted=true`, которых нет
     * локально, а также участники без локального профиля пропускаются.
     */
    suspend fun applyBackupJson(json: String): RestoreStats {
        // Decoding happens before any write, so a decode failure leaves the database untouched.
        val backup = BackupCodec.fromJson(json)
        var inserted = 0
        var updated = 0

        // A backup without a family skips this step, and the other entity kinds are still merged.
        backup.family?.let { incoming ->
            val existing = familyDao.getFamilyByIdOnce(incoming.id)
            // The same insert call handles new rows and newer versions. With equal timestamps
            // nothing is written: local 100 and incoming 100 is skipped, while incoming 101
            // overwrites and counts as updated.
            when {
                existing == null -> { familyDao.insertFamily(incoming); inserted++ }
                incoming.updatedAt > existing.updatedAt -> { familyDao.insertFamily(incoming); updated++ }
            }
        }

        // Users are merged before memberships, so the profile check for new members can see
        // profiles restored from this same backup.
        for (incoming in backup.users) {
            val existing = userDao.getUserById(incoming.id).first()
            when {
                existing == null -> {
                    // Collision stubbing applies to both new and newer profiles, because both
                    // paths write googleId and email.
                    userDao.insertUser(userWithoutUniqueCollisions(incoming))
                    inserted++
                }
                incoming.updatedAt > existing.updatedAt -> {
                    userDao.insertUser(userWithoutUniqueCollisions(incoming))
                    updated++
                }
            }
        }

        for (incoming in backup.members) {
            // Memberships are matched by the (familyId, userId) pair, not by a single id.
            val existing = memberDao.getMembershipRow(incoming.familyId, incoming.userId)
            when {
                existing == null -> {
                    if (incoming.isDeleted) {
                        // Уже удалён и неизвестен — воскрешать не нужно.
                        continue
                    }
                    // This check applies only to memberships that do not exist locally; a newer
                    // version of an existing membership is written even if its profile is missing.
                    val user = userDao.getUserById(incoming.userId).first()
                    if (user == null) {
                        // Участника без локального профиля пропускаем.
                        println(
                            "PelviVioBackup: пропущен участник без профиля " +
                                "family=${incoming.familyId}, user=${incoming.userId}",
                        )
                        continue
                    }
                    memberDao.insertMember(incoming)
                    inserted++
                }
                // A newer incoming row replaces the local one even when it has isDeleted set, so
                // deletions do propagate to known members.
                incoming.updatedAt > existing.updatedAt -> {
                    memberDao.insertMember(incoming)
                    updated++
                }
            }
        }

        // Tasks and the remaining kinds all use the same rule, keyed by their own id.
        for (incoming in backup.tasks) {
            val existing = taskDao.getTaskById(incoming.id).first()
            when {
                existing == null -> { taskDao.insertTask(incoming); inserted++ }
                incoming.updatedAt > existing.updatedAt -> { taskDao.insertTask(incoming); updated++ }
            }
        }

        for (incoming in backup.events) {
            val existing = eventDao.getEventById(incoming.id).first()
            when {
                existing == null -> { eventDao.insertEvent(incoming); inserted++ }
                incoming.updatedAt > existing.updatedAt -> { eventDao.insertEvent(incoming); updated++ }
            }
        }

        for (incoming in backup.shoppingItems) {
            val existing = shoppingItemDao.getShoppingItemById(incoming.id).first()
            when {
                existing == null -> { shoppingItemDao.insertShoppingItem(incoming); inserted++ }
                incoming.updatedAt > existing.updatedAt -> { shoppingItemDao.insertShoppingItem(incoming); updated++ }
            }
        }

        for (incoming in backup.notes) {
            val existing = noteDao.getNoteById(incoming.id).first()
            when {
                existing == null -> { noteDao.insertNote(incoming); inserted++ }
                incoming.updatedAt > existing.updatedAt -> { noteDao.insertNote(incoming); updated++ }
            }
        }

        for (incoming in backup.wishlistItems) {
            val existing = wishlistItemDao.getWishlistItemById(incoming.id).first()
            when {
                existing == null -> { wishlistItemDao.insertWishlistItem(incoming); inserted++ }
                incoming.updatedAt > existing.updatedAt -> { wishlistItemDao.insertWishlistItem(incoming); updated++ }
            }
        }

        for (incoming in backup.wishlistGroups) {
            val existing = wishlistGroupDao.getGroupById(incoming.id).first()
            when {
                existing == null -> { wishlistGroupDao.insertGroup(incoming); inserted++ }
                incoming.updatedAt > existing.updatedAt -> { wishlistGroupDao.insertGroup(incoming); updated++ }
            }
        }

        // Rows that were skipped, either as older, equal or filtered members, are counted in
        // neither total.
        return RestoreStats(inserted, updated)
    }

    /**
     * Заменяет googleId и/или email заглушками, если они уже заняты
     * другим локальным профилем.
     */
    private suspend fun userWithoutUniqueCollisions(incoming: User): User {
        val existingGoogleId = userDao.getUserByGoogleId(incoming.googleId)
        val existingEmail = userDao.getUserByEmail(incoming.email)
        // A match with the same id is the profile being overwritten, so it is not treated as a
        // collision.
        val collidesByGoogleId = existingGoogleId != null && existingGoogleId.id != incoming.id
        val collidesByEmail = existingEmail != null && existingEmail.id != incoming.id

        if (!collidesByGoogleId && !collidesByEmail) {
            return incoming
        }

        println(
            "PelviVioBackup: коллизия UNIQUE у профиля ${incoming.id} " +
                "(googleId=$collidesByGoogleId, email=$collidesByEmail) — заменяю заглушками",
        )
        // Only the colliding field is replaced, with a value derived from the profile id. For
        // example, id u1 with a clashing googleId becomes sync-u1, and its email stays the same.
        return incoming.copy(
            googleId = if (collidesByGoogleId) "sync-${incoming.id}" else incoming.googleId,
            email = if (collidesByEmail) User.syntheticEmail(incoming.id) else incoming.email,
        )
    }
}
