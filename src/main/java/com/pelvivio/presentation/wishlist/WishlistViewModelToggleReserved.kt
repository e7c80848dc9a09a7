/*
 * Flips a wish's reservation and refuses one held by someone else; remote wishes go through the
 * shared client, local ones through the repository with undo unless their group is archived.
 */
package com.pelvivio.presentation.wishlist

import com.pelvivio.data.undo.UndoEntry

internal suspend fun WishlistViewModel.toggleReserved(wish: WishUi) {
    try {
        // Чужую бронь нельзя ни зарезервировать, ни снять.
        if (wish.isReserved && !wish.reservedByMe) {
            setError("Это желание уже зарезервировано")
            return
        }
        if (wish.isRemote) {
            // Asks for the opposite of the current state and sends the current user's id either
            // way.
            val ok = sharedClient.setReservation(wish.groupId, wish.id, !wish.isReserved, currentUserId())
            if (!ok) {
                setError("Не удалось изменить резерв. Проверьте интернет и синхронизацию")
            } else {
                refreshSharedGroups(true)
            }
            return
        }
        // A wish missing from the local list is dropped without an error.
        val item = localItems.firstOrNull { it.id == wish.id } ?: return
        // В архивном вишлисте резерв недоступен.
        val archived = localGroups.firstOrNull { it.id == item.groupId }?.isArchived == true
        if (archived) {
            setError("Вишлист в архиве — резерв недоступен")
            return
        }
        val newReserved = !item.isReserved
        wishlistRepository.applyReservation(
            item = item,
            reserved = newReserved,
            userId = if (newReserved) currentUserId() else null,
            reservedAt = if (newReserved) System.currentTimeMillis() else null,
        )
        publishGroupIfShared(item.groupId)
        val message = (if (newReserved) "Зарезервировано: " else "Резерв снят: ") + item.title
        // Captures item as it was before the change, so undo writes that earlier state back and
        // republishes it.
        undoManager.offer(UndoEntry(message) {
            wishlistRepository.updateWishlistItem(item)
            publishGroupIfShared(item.groupId)
        })
    } catch (e: Exception) {
        setError(e.message)
    }
}
