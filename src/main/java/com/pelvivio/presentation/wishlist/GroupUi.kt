/*
 * Immutable screen model of one wishlist group, holding its wishes, the families it is shared
 * with, and status flags.
 */
package com.pelvivio.presentation.wishlist

import com.pelvivio.data.local.entity.SharedFamilyRef

/**
 * Publish-pending and archived default to false, so callers can leave them out.
 */
data class GroupUi(
    val id: String,
    val name: String,
    val ownerFamilyName: String?,
    val sharedWith: List<SharedFamilyRef>,
    val isShared: Boolean,
    val canManage: Boolean,
    val wishes: List<WishUi>,
    val isPublishPending: Boolean = false,
    val isArchived: Boolean = false,
)
