/*
 * Holds one wish's display data: group, text, priority, owner, and viewer-specific reservation,
 * management and remote flags.
 */
package com.pelvivio.presentation.wishlist

data class WishUi(
    val id: String,
    val groupId: String,
    val title: String,
    val description: String?,
    val priority: String,
    val ownerId: String,
    val isReserved: Boolean,
    val reservedByMe: Boolean,
    val canManage: Boolean,
    val isRemote: Boolean
)
