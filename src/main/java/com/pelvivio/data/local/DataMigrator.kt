package com.pelvivio.data.local

import android.util.Log
import com.pelvivio.data.local.dao.EventDao
import com.pelvivio.data.local.dao.FamilyDao
import com.pelvivio.data.local.dao.FamilyMemberDao
import com.pelvivio.data.local.dao.NoteDao
import com.pelvivio.data.local.dao.ShoppingItemDao
import com.pelvivio.data.local.dao.TaskDao
import com.pelvivio.data.local.dao.UserDao
import com.pelvivio.data.local.dao.WishlistGroupDao
import com.pelvivio.data.local.dao.WishlistItemDao
import com.pelvivio.data.local.entity.WishlistGroup
import com.pelvivio.util.DateUtils
import com.pelvivio.util.IdGenerator
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Разовые миграции локальных данных. Все шаги выполняются по очереди;
 * ошибка любого шага логируется и не пробрасывается дальше.
 */
@Singleton
class DataMigrator @Inject constructor(
    private val familyDao: FamilyDao,
    private val memberDao: FamilyMemberDao,
    private val userDao: UserDao,
    private val taskDao: TaskDao,
    private val eventDao: EventDao,
    private val wishlistItemDao: WishlistItemDao,
    private val wishlistGroupDao: WishlistGroupDao,
    private val noteDao: NoteDao,
    private val shoppingItemDao: ShoppingItemDao
) {

    /**
     * Steps run in order inside one try. An exception stops the remaining steps, and the steps
     * already finished are not undone.
     */
    suspend fun runMigrations() {
        try {
            // A single timestamp is taken so that every step and the tombstone cutoff use the same
            // moment.
            val now = System.currentTimeMillis()

            // Задачам без исполнителя назначается автор.
            val migratedTasks = taskDao.assignAuthorToTasksWithoutExecutor(now)

            // Событиям без даты ставится сегодняшний день.
            val migratedEvents = eventDao.setTodayForEventsWithoutDate(
                today = DateUtils.getStartOfDay(now),
                now = now
            )

            // Приоритет LOW у желаний заменяется на NORMAL.
            val migratedPriorities = wishlistItemDao.replaceLowPriorityWithNormal(now)

            // Желания вне группы переносятся в группу [DEFAULT_GROUP_NAME].
            val migratedGroups = migrateUngroupedWishes(now)

            // Удаляются soft-deleted строки старше [TOMBSTONE_TTL_DAYS].
            val purgedTombstones = purgeOldTombstones(now)

            // Удаляются осиротевшие записи участников семей.
            val purgedMembers = memberDao.deleteStaleMemberships()

            // Пустые email пользователей заполняются заглушками.
            val backfilledEmails = userDao.backfillBlankEmails()

            // The log line is written only when at least one step changed or removed rows.
            if (migratedTasks > 0 || migratedEvents > 0 || migratedPriorities > 0 ||
                migratedGroups > 0 || purgedTombstones > 0 || purgedMembers > 0 ||
                backfilledEmails > 0
            ) {
                Log.i(
                    TAG,
                    "миграция: задач+$migratedTasks, событий+$migratedEvents, " +
                        "приоритетов+$migratedPriorities, группировка+$migratedGroups, " +
                        "очищено+$purgedTombstones, осиротевших участников+$purgedMembers, " +
                        "email-заглушек+$backfilledEmails"
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка миграции данных", e)
        }
    }

    /**
     * Для каждой семьи, где остались желания вне группы, переносит их в группу
     * [DEFAULT_GROUP_NAME]: существующая переиспользуется, иначе создаётся новая
     * с владельцем первого такого желания.
     */
    private suspend fun migrateUngroupedWishes(now: Long): Int {
        var migrated = 0
        // If no family has ungrouped items, the loop body is skipped and 0 is returned.
        for (familyId in wishlistItemDao.getFamiliesWithUngroupedItems()) {
            // The existing group is matched by exact name. If several groups share that name, the
            // first one returned is used.
            val existingGroupId = wishlistGroupDao.getGroupsOnce(familyId)
                .firstOrNull { it.name == DEFAULT_GROUP_NAME }?.id
            val groupId = existingGroupId ?: run {
                // Ownership of the new group goes to the first ungrouped item as returned by the
                // DAO.
                val ownerId = wishlistItemDao.getItemsWithoutGroup(familyId)
                    .firstOrNull()?.ownerId ?: ""
                val group = WishlistGroup(
                    id = IdGenerator.generateId(),
                    familyId = familyId,
                    name = DEFAULT_GROUP_NAME,
                    createdBy = ownerId
                )
                // The group is inserted before items point to it, so assignItemsToGroup never gets
                // an id that has no row.
                wishlistGroupDao.insertGroup(group)
                group.id
            }
            // The running total counts the reassigned items, not the families or groups.
            migrated += wishlistItemDao.assignItemsToGroup(familyId, groupId, now)
        }
        return migrated
    }

    /**
     * Удаляет soft-deleted строки старше [TOMBSTONE_TTL_DAYS] во всех шести
     * таблицах и возвращает общее число удалённых строк.
     */
    private suspend fun purgeOldTombstones(now: Long): Int {
        // The 24L forces Long arithmetic: 30 × 86 400 000 = 2 592 000 000 ms, which would overflow
        // Int.
        val thirtyDaysMs = TOMBSTONE_TTL_DAYS * 24L * 60L * 60L * 1000L
        // For example, with now = 5 000 000 000 the cutoff is 2 407 000 000.
        val cutoff = now - thirtyDaysMs
        var total = 0
        total += taskDao.purgeDeletedOlderThan(cutoff)
        total += eventDao.purgeDeletedOlderThan(cutoff)
        total += wishlistItemDao.purgeDeletedOlderThan(cutoff)
        total += wishlistGroupDao.purgeDeletedOlderThan(cutoff)
        total += noteDao.purgeDeletedOlderThan(cutoff)
        total += shoppingItemDao.purgeDeletedOlderThan(cutoff)
        return total
    }

    companion object {
        const val TAG = "DataMigrator"
        const val DEFAULT_GROUP_NAME = "Мои желания"
        private const val TOMBSTONE_TTL_DAYS = 30
    }
}
