/*
 * Room DAO for wishlist_items: per-family Flow lists that hide soft-deleted rows, reservation and
 * soft-delete updates, and bulk statements. getFamiliesWithUngroupedItems finds families whose
 * live items still have a NULL groupId, and assignItemsToGroup moves one family's such items into
 * a given group id. replaceLowPriorityWithNormal rewrites rows in every family at once. Each bulk
 * update returns its count of changed rows.
 */
package com.pelvivio.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.pelvivio.data.local.entity.WishlistItem
import kotlinx.coroutines.flow.Flow

@Dao
interface WishlistItemDao {
    /**
     * Unreserved items come first, with the newest first within each part.
     */
    @Query("SELECT * FROM wishlist_items WHERE familyId = :familyId AND isDeleted = 0 ORDER BY isReserved ASC, createdAt DESC")
    fun getWishlistItems(familyId: String): Flow<List<WishlistItem>>

    @Query("SELECT * FROM wishlist_items WHERE id = :itemId AND isDeleted = 0")
    fun getWishlistItemById(itemId: String): Flow<WishlistItem?>

    @Query("SELECT * FROM wishlist_items WHERE familyId = :familyId AND ownerId = :userId AND isDeleted = 0 ORDER BY createdAt DESC")
    fun getWishlistByOwner(familyId: String, userId: String): Flow<List<WishlistItem>>

    @Query("SELECT * FROM wishlist_items WHERE familyId = :familyId AND reservedBy = :userId AND isDeleted = 0")
    fun getReservedItems(familyId: String, userId: String): Flow<List<WishlistItem>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertWishlistItem(item: WishlistItem)

    @Insert
    suspend fun insertWishlistItems(items: List<WishlistItem>)

    @Update
    suspend fun updateWishlistItem(item: WishlistItem)

    /**
     * One statement both reserves and releases: false with a null user and time clears the
     * reservation; updatedAt is not changed.
     */
    @Query("UPDATE wishlist_items SET isReserved = :reserved, reservedBy = :userId, reservedAt = :timestamp WHERE id = :itemId")
    suspend fun reserveItem(itemId: String, reserved: Boolean, userId: String?, timestamp: Long?)

    @Query("UPDATE wishlist_items SET isDeleted = 1, updatedAt = strftime('%s', 'now') * 1000 WHERE id = :itemId")
    suspend fun softDeleteWishlistItem(itemId: String)

    @Query("DELETE FROM wishlist_items WHERE isDeleted = 1 AND updatedAt < :cutoff")
    suspend fun purgeDeletedOlderThan(cutoff: Long): Int

    @Delete
    suspend fun deleteWishlistItem(item: WishlistItem)

    /**
     * IS NULL is needed here, since = NULL would match nothing.
     */
    @Query("SELECT * FROM wishlist_items WHERE familyId = :familyId AND groupId IS NULL AND isDeleted = 0")
    suspend fun getItemsWithoutGroup(familyId: String): List<WishlistItem>

    @Query("SELECT * FROM wishlist_items WHERE familyId = :familyId AND isDeleted = 0")
    suspend fun getAllWishlistItemsForFamily(familyId: String): List<WishlistItem>

    // Assign all ungrouped items in a family to a single group
    @Query("UPDATE wishlist_items SET groupId = :groupId, updatedAt = :now WHERE familyId = :familyId AND groupId IS NULL AND isDeleted = 0")
    suspend fun assignItemsToGroup(familyId: String, groupId: String, now: Long): Int

    // Replaces LOW priority with NORMAL.
    @Query("UPDATE wishlist_items SET priority = 'NORMAL', updatedAt = :now WHERE priority = 'LOW' AND isDeleted = 0")
    suspend fun replaceLowPriorityWithNormal(now: Long): Int

    // Distinct familyIds that still have items without a group.
    @Query("SELECT DISTINCT familyId FROM wishlist_items WHERE groupId IS NULL AND isDeleted = 0")
    suspend fun getFamiliesWithUngroupedItems(): List<String>
}
