/*
 * Creates or updates a wishlist group and its guests after checking the name and ownership, then
 * publishes it if shared; every error ends in setError.
 */
package com.pelvivio.presentation.wishlist

import com.pelvivio.data.local.entity.SharedFamilyRef
import com.pelvivio.data.local.entity.WishlistGroup
import com.pelvivio.util.IdGenerator

internal suspend fun WishlistViewModel.saveGroup(
    name: String,
    groupId: String?,
    guests: List<SharedFamilyRef>,
) {
    try {
        // Trimming first makes a name of only spaces count as blank.
        val trimmed = name.trim()
        if (trimmed.isEmpty()) {
            setError("Укажите название Вишлиста")
            return
        }
        // A null groupId means a new group, so only edits are checked for ownership.
        if (groupId != null && !isOwnGroup(groupId)) {
            setError(WishlistViewModel.GUEST_ERROR)
            return
        }
        // A groupId with no matching local group leaves existing null, so a new group with a fresh
        // id is inserted.
        val existing = groupId?.let { gid -> localGroups.firstOrNull { it.id == gid } }
        val group = existing?.copy(name = trimmed, sharedWith = guests)
            ?: WishlistGroup(
                id = IdGenerator.generateId(),
                familyId = currentFamilyId(),
                name = trimmed,
                sharedWith = guests,
                createdBy = currentUserId(),
            )
        if (existing == null) groupRepository.insertGroup(group)
        else groupRepository.updateGroup(group)
        // Runs after the insert or update so the stored version is the one published.
        publishGroupIfShared(group.id)
    } catch (e: Exception) {
        setError(e.message)
    }
}
