/*
 * Room DAO for shopping_items: per-family Flow lists that hide soft-deleted rows, completion and
 * soft-delete updates, and two cleanups. Ordering carries most of the logic. Manual position
 * breaks ties after completion and priority, and getActiveShoppingItems first groups rows by
 * category.
 */
package com.pelvivio.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.pelvivio.data.local.entity.ShoppingItem
import kotlinx.coroutines.flow.Flow

@Dao
interface ShoppingItemDao {
    @Query("SELECT * FROM shopping_items WHERE familyId = :familyId AND isDeleted = 0 ORDER BY isCompleted ASC, priority DESC, position ASC, createdAt DESC")
    fun getShoppingItems(familyId: String): Flow<List<ShoppingItem>>

    // Кастомная сортировка: groceries first, with completed groceries at the bottom;
    // store groups follow in numeric order, with completed items kept inside their group.
    @Query("SELECT * FROM shopping_items WHERE familyId = :familyId AND isDeleted = 0 " +
           "ORDER BY CASE WHEN category = 'groceries' AND isCompleted = 1 THEN 1 ELSE 0 END ASC, " +
           "CASE WHEN category = 'groceries' THEN 0 WHEN category LIKE 'store_%' THEN CAST(SUBSTR(category, 7) AS INTEGER) ELSE 100 END ASC, " +
           "CASE WHEN category LIKE 'store_%' THEN isCompleted ELSE 0 END ASC, " +
           "priority DESC, position ASC, createdAt DESC")
    /**
     * Example: live groceries get keys (0,0), store_2 gets (0,2), store_10 gets (0,10), any other
     * category gets (0,100), and completed groceries get (1,0). SUBSTR from the 7th character
     * drops 'store_', and the integer cast puts store_2 before store_10, where text order would
     * not.
     */
    fun getActiveShoppingItems(familyId: String): Flow<List<ShoppingItem>>

    @Query("SELECT * FROM shopping_items WHERE id = :itemId AND isDeleted = 0")
    fun getShoppingItemById(itemId: String): Flow<ShoppingItem?>

    // Urgent items surface at the top within the category.
    @Query("SELECT * FROM shopping_items WHERE familyId = :familyId AND category = :category AND isDeleted = 0 ORDER BY isUrgent DESC, isCompleted ASC, position ASC, createdAt DESC")
    fun getShoppingItemsByCategory(familyId: String, category: String): Flow<List<ShoppingItem>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertShoppingItem(item: ShoppingItem)

    @Insert
    suspend fun insertShoppingItems(items: List<ShoppingItem>)

    @Update
    suspend fun updateShoppingItem(item: ShoppingItem)

    /**
     * Only the completion columns change; updatedAt keeps its old value.
     */
    @Query("UPDATE shopping_items SET isCompleted = :completed, completedAt = :completedAt, completedBy = :completedBy WHERE id = :itemId")
    suspend fun markAsCompleted(itemId: String, completed: Boolean, completedAt: Long?, completedBy: String?)

    @Query("UPDATE shopping_items SET isDeleted = 1, updatedAt = strftime('%s', 'now') * 1000 WHERE id = :itemId")
    suspend fun softDeleteShoppingItem(itemId: String)

    @Query("DELETE FROM shopping_items WHERE isDeleted = 1 AND updatedAt < :cutoff")
    suspend fun purgeDeletedOlderThan(cutoff: Long): Int

    /**
     * A NULL completedAt makes the comparison false, so completed rows with no time are kept;
     * matching rows go whatever their deleted flag.
     */
    @Query("DELETE FROM shopping_items WHERE familyId = :familyId AND isCompleted = 1 AND completedAt < :beforeTimestamp")
    suspend fun deleteOldCompletedItems(familyId: String, beforeTimestamp: Long)

    @Delete
    suspend fun deleteShoppingItem(item: ShoppingItem)

    @Query("SELECT * FROM shopping_items WHERE familyId = :familyId AND isDeleted = 0")
    suspend fun getAllShoppingItemsForFamily(familyId: String): List<ShoppingItem>
}
