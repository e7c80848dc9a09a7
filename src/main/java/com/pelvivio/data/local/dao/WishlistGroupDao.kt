/*
 * Room DAO for wishlist_groups. It returns per-family lists, as a Flow or a one-shot list, that
 * put unarchived groups first and then the most recently updated. It also has writes, a soft
 * delete and a purge of old flagged rows.
 */
package com.pelvivio.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.pelvivio.data.local.entity.WishlistGroup
import kotlinx.coroutines.flow.Flow

@Dao
interface WishlistGroupDao {
    /**
     * isArchived 0 sorts before 1; within each part, a larger updatedAt comes first.
     */
    @Query("SELECT * FROM wishlist_groups WHERE familyId = :familyId AND isDeleted = 0 ORDER BY isArchived ASC, updatedAt DESC")
    fun getGroupsByFamily(familyId: String): Flow<List<WishlistGroup>>

    @Query("SELECT * FROM wishlist_groups WHERE familyId = :familyId AND isDeleted = 0 ORDER BY isArchived ASC, updatedAt DESC")
    suspend fun getGroupsOnce(familyId: String): List<WishlistGroup>

    @Query("SELECT * FROM wishlist_groups WHERE id = :groupId AND isDeleted = 0")
    fun getGroupById(groupId: String): Flow<WishlistGroup?>

    @Query("SELECT * FROM wishlist_groups WHERE familyId = :familyId AND isDeleted = 0")
    suspend fun getAllGroupsForFamily(familyId: String): List<WishlistGroup>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertGroup(group: WishlistGroup)

    /**
     * A duplicate id aborts the batch, unlike insertGroup, which replaces.
     */
    @Insert
    suspend fun insertGroups(groups: List<WishlistGroup>)

    @Update
    suspend fun updateGroup(group: WishlistGroup)

    @Query("UPDATE wishlist_groups SET isDeleted = 1, updatedAt = strftime('%s', 'now') * 1000 WHERE id = :groupId")
    suspend fun softDeleteGroup(groupId: String)

    /**
     * Returns the number of groups removed.
     */
    @Query("DELETE FROM wishlist_groups WHERE isDeleted = 1 AND updatedAt < :cutoff")
    suspend fun purgeDeletedOlderThan(cutoff: Long): Int
}
