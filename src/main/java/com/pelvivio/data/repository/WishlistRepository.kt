/*
 * Gives the app access to wishlist items through the DAO. Reads return Flows, or one-time
 * snapshots taken with first(). Writes build or copy WishlistItem values before passing them to
 * the DAO. Full-item writes, including applyReservation, go through updateWishlistItem so that
 * updatedAt keeps moving forward. reserveItem and unreserveItem write only the reservation fields.
 */
package com.pelvivio.data.repository

import com.pelvivio.data.local.dao.WishlistItemDao
import com.pelvivio.data.local.entity.WishlistItem
import com.pelvivio.util.IdGenerator
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

@Singleton
class WishlistRepository @Inject constructor(
    private val wishlistItemDao: WishlistItemDao
) {
    fun getWishlistItems(familyId: String): Flow<List<WishlistItem>> =
        wishlistItemDao.getWishlistItems(familyId)

    /**
     * Only the first emission is taken, so the caller gets a snapshot and does not see later
     * changes.
     */
    suspend fun getWishlistItemsOnce(familyId: String): List<WishlistItem> =
        wishlistItemDao.getWishlistItems(familyId).first()

    fun getWishlistByOwner(familyId: String, userId: String): Flow<List<WishlistItem>> =
        wishlistItemDao.getWishlistByOwner(familyId, userId)

    fun getReservedItems(familyId: String, userId: String): Flow<List<WishlistItem>> =
        wishlistItemDao.getReservedItems(familyId, userId)

    fun getWishlistItemById(itemId: String): Flow<WishlistItem?> =
        wishlistItemDao.getWishlistItemById(itemId)

    suspend fun createWishlistItem(
        familyId: String,
        title: String,
        description: String,
        url: String?,
        imageUrl: String?,
        priority: String,
        ownerId: String,
        groupId: String? = null
    ): WishlistItem {
        val item = WishlistItem(
            id = IdGenerator.generateId(),
            familyId = familyId,
            ownerId = ownerId,
            title = title,
            description = description,
            url = url,
            imageUrl = imageUrl,
            priority = priority,
            groupId = groupId
        )
        // The inserted value is returned unchanged, so callers can use its generated id straight
        // away.
        wishlistItemDao.insertWishlistItem(item)
        return item
    }

    suspend fun updateWishlistItem(item: WishlistItem) {
        // updatedAt строго больше сохранённого в БД и переданного значения,
        // но не меньше текущего времени.
        val dbUpdatedAt = wishlistItemDao.getWishlistItemById(item.id).first()?.updatedAt ?: 0L
        // Example: now 1000, stored 1500 and passed 1200 give 1501, so a clock that is behind
        // still moves the timestamp forward. A missing row counts as 0.
        val updatedAt = maxOf(System.currentTimeMillis(), dbUpdatedAt + 1L, item.updatedAt + 1L)
        wishlistItemDao.updateWishlistItem(item.copy(updatedAt = updatedAt))
    }

    suspend fun reserveItem(itemId: String, userId: String) {
        // The reservation time comes from the clock here. No updatedAt is passed on this path.
        wishlistItemDao.reserveItem(itemId, true, userId, System.currentTimeMillis())
    }

    suspend fun unreserveItem(itemId: String) {
        // False with two nulls clears both the reserver and the reservation time.
        wishlistItemDao.reserveItem(itemId, false, null, null)
    }

    /**
     * Применяет резервацию к элементу.
     * При снятии брони сбрасывает reservedBy и reservedAt.
     */
    suspend fun applyReservation(
        item: WishlistItem,
        reserved: Boolean,
        userId: String?,
        reservedAt: Long?
    ) {
        // When reserved is false, reservedBy and reservedAt are nulled even if userId or
        // reservedAt were supplied.
        updateWishlistItem(
            item.copy(
                isReserved = reserved,
                reservedBy = if (reserved) userId else null,
                reservedAt = if (reserved) reservedAt else null
                // updatedAt выставит updateWishlistItem
            )
        )
    }

    suspend fun deleteWishlistItem(itemId: String) {
        wishlistItemDao.softDeleteWishlistItem(itemId)
    }
}
