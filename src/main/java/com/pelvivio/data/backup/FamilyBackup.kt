package com.pelvivio.data.backup

import com.pelvivio.data.local.entity.Event
import com.pelvivio.data.local.entity.Family
import com.pelvivio.data.local.entity.FamilyMember
import com.pelvivio.data.local.entity.Note
import com.pelvivio.data.local.entity.ShoppingItem
import com.pelvivio.data.local.entity.Task
import com.pelvivio.data.local.entity.User
import com.pelvivio.data.local.entity.WishlistGroup
import com.pelvivio.data.local.entity.WishlistItem

/** Root model of a backup file. */
data class FamilyBackup(
    val formatVersion: Int = 2,
    val exportedAt: Long = 0,
    val family: Family? = null,
    val users: List<User> = emptyList(),
    val members: List<FamilyMember> = emptyList(),
    val tasks: List<Task> = emptyList(),
    val events: List<Event> = emptyList(),
    val shoppingItems: List<ShoppingItem> = emptyList(),
    val notes: List<Note> = emptyList(),
    val wishlistItems: List<WishlistItem> = emptyList(),
    val wishlistGroups: List<WishlistGroup> = emptyList(),
    val ownerUserId: String? = null,
    val ownerDisplayName: String? = null,
    val peers: List<PeerLink> = emptyList(),
)
