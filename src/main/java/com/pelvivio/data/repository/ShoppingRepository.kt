/*
 * Wraps the shopping item DAO for family lists. Reads hand back the DAO's Flows unchanged, while
 * writes build or adjust ShoppingItem values before passing them down. Every item update,
 * including reordering, goes through updateShoppingItem, which reads the stored row first so that
 * updatedAt only moves forward. Creation and duplication assign a fresh id from IdGenerator and
 * return the item they inserted.
 */
package com.pelvivio.data.repository

import com.pelvivio.data.local.dao.ShoppingItemDao
import com.pelvivio.data.local.entity.ShoppingItem
import com.pelvivio.util.IdGenerator
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

@Singleton
class ShoppingRepository @Inject constructor(
    private val shoppingItemDao: ShoppingItemDao
) {
    fun getShoppingItems(familyId: String): Flow<List<ShoppingItem>> =
        shoppingItemDao.getShoppingItems(familyId)

    fun getShoppingItemsByCategory(familyId: String, category: String): Flow<List<ShoppingItem>> =
        shoppingItemDao.getShoppingItemsByCategory(familyId, category)

    fun getActiveShoppingItems(familyId: String): Flow<List<ShoppingItem>> =
        shoppingItemDao.getActiveShoppingItems(familyId)

    /**
     * Runs the same DAO query as getActiveShoppingItems.
     */
    fun getActiveItems(familyId: String): Flow<List<ShoppingItem>> =
        shoppingItemDao.getActiveShoppingItems(familyId)

    /** Create a new shopping item with all fields. */
    suspend fun createShoppingItem(
        familyId: String,
        title: String,
        category: String,
        quantity: String?,
        createdBy: String,
        isPersonal: Boolean = false,
        isUrgent: Boolean = false,
        position: Long = 0,
    ): ShoppingItem {
        val item = ShoppingItem(
            id = IdGenerator.generateId(),
            familyId = familyId,
            title = title,
            category = category,
            quantity = quantity,
            isPersonal = isPersonal,
            isUrgent = isUrgent,
            position = position,
            createdBy = createdBy,
        )
        shoppingItemDao.insertShoppingItem(item)
        return item
    }

    /** Update positions to match the given order. */
    suspend fun reorderShoppingItems(orderedIds: List<String>) {
        // Positions are spaced by 1000, so ids a, b, c get 0, 1000 and 2000; an id with no stored
        // item is skipped but still uses up its index, and each found item is written through
        // updateShoppingItem's timestamp rule.
        orderedIds.forEachIndexed { index, id ->
            val item = shoppingItemDao.getShoppingItemById(id).first()
            if (item != null) {
                updateShoppingItem(item.copy(position = index.toLong() * 1000L))
            }
        }
    }

    /** Duplicate a shopping item with a new id, as not completed. */
    suspend fun duplicateShoppingItem(source: ShoppingItem): ShoppingItem {
        // Fields not named here, such as title, category and position, are kept from source.
        val copy = source.copy(
            id = IdGenerator.generateId(),
            isCompleted = false,
            createdAt = System.currentTimeMillis(),
            updatedAt = System.currentTimeMillis(),
            completedAt = null,
            completedBy = null,
        )
        shoppingItemDao.insertShoppingItem(copy)
        return copy
    }

    /** Update a shopping item; same as updateShoppingItem. */
    suspend fun updateItem(item: ShoppingItem) {
        updateShoppingItem(item)
    }

    /** updatedAt becomes max(now, stored updatedAt + 1, incoming updatedAt + 1). */
    suspend fun updateShoppingItem(item: ShoppingItem) {
        val current = shoppingItemDao.getShoppingItemById(item.id).first()
        // An item that is not stored yet counts as timestamp 0.
        val localTs = current?.updatedAt ?: 0L
        // With now 5000, stored 7000 and incoming 6000 the result is 7001, so the saved updatedAt
        // is always later than both earlier timestamps even when the clock lags.
        val safeUpdatedAt = maxOf(
            System.currentTimeMillis(),
            localTs + 1,
            item.updatedAt + 1,
        )
        shoppingItemDao.updateShoppingItem(item.copy(updatedAt = safeUpdatedAt))
    }

    suspend fun markAsCompleted(itemId: String, completedBy: String) {
        shoppingItemDao.markAsCompleted(
            itemId = itemId,
            completed = true,
            completedAt = System.currentTimeMillis(),
            completedBy = completedBy,
        )
    }

    suspend fun markAsUncompleted(itemId: String) {
        // Reuses the completion call, clearing who completed the item and when.
        shoppingItemDao.markAsCompleted(
            itemId = itemId,
            completed = false,
            completedAt = null,
            completedBy = null,
        )
    }

    suspend fun deleteShoppingItem(itemId: String) {
        shoppingItemDao.softDeleteShoppingItem(itemId)
    }

    suspend fun cleanupOldCompletedItems(familyId: String) {
        // The product is 604,800,000 ms, which fits in Int before it is subtracted from the Long
        // time.
        val sevenDaysAgo = System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000)
        shoppingItemDao.deleteOldCompletedItems(familyId, sevenDaysAgo)
    }
}
