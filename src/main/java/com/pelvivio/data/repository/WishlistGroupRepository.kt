package com.pelvivio.data.repository

import com.pelvivio.data.local.dao.WishlistGroupDao
import com.pelvivio.data.local.entity.SharedFamilyRef
import com.pelvivio.data.local.entity.WishlistGroup
import com.pelvivio.util.IdGenerator
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

@Singleton
class WishlistGroupRepository @Inject constructor(
    private val wishlistGroupDao: WishlistGroupDao
) {
    fun getGroups(familyId: String): Flow<List<WishlistGroup>> =
        wishlistGroupDao.getGroupsByFamily(familyId)

    fun getGroupById(groupId: String): Flow<WishlistGroup?> =
        wishlistGroupDao.getGroupById(groupId)

    /**
     * Reads only the first emission, so this returns a snapshot; null when no group matches.
     */
    suspend fun getGroupByIdOnce(groupId: String): WishlistGroup? =
        wishlistGroupDao.getGroupById(groupId).first()

    suspend fun getGroupsOnce(familyId: String): List<WishlistGroup> =
        wishlistGroupDao.getGroupsOnce(familyId)

    suspend fun createGroup(
        familyId: String,
        name: String,
        createdBy: String,
        sharedWith: List<SharedFamilyRef> = emptyList()
    ): WishlistGroup {
        val group = WishlistGroup(
            id = IdGenerator.generateId(),
            familyId = familyId,
            name = name,
            sharedWith = sharedWith,
            createdBy = createdBy
        )
        wishlistGroupDao.insertGroup(group)
        return group
    }

    suspend fun updateGroup(group: WishlistGroup) {
        // The caller's updatedAt is always replaced with the current time.
        wishlistGroupDao.updateGroup(
            group.copy(updatedAt = System.currentTimeMillis())
        )
    }

    suspend fun deleteGroup(groupId: String) {
        wishlistGroupDao.softDeleteGroup(groupId)
    }

    /** Вставить группу с уже назначенным id. */
    suspend fun insertGroup(group: WishlistGroup) {
        wishlistGroupDao.insertGroup(group)
    }

    /**
     * Гарантирует наличие хотя бы одной группы в семье.
     * Если групп нет — создаёт «Мои желания».
     * Если есть — возвращает группу «Мои желания» или первую из списка.
     */
    suspend fun getDefaultGroupOrCreate(familyId: String, ownerId: String): WishlistGroup {
        val existing = getGroupsOnce(familyId).filterNot { it.isArchived }
        // A group named exactly "Мои желания" wins over list order; otherwise the first group the
        // DAO returned is used. A new group is created only when the family has no active one; with
        // two groups of that name, the first found is returned.
        return existing.find { it.name == "Мои желания" }
            ?: existing.firstOrNull()
            ?: createGroup(
                familyId = familyId,
                name = "Мои желания",
                createdBy = ownerId
            )
    }
}
