/*
 * Describes a shared group with its wishes; every field has a default, so the class gets a no-arg
 * constructor.
 */
package com.pelvivio.data.wishlist

data class SharedGroupDoc(
    val groupId: String = "",
    val ownerFamilyCode: String = "",
    val ownerFamilyName: String = "",
    val title: String = "",
    val wishes: List<SharedWishDoc> = emptyList(),
    val guestCodes: List<String> = emptyList(),
    val updatedAt: Long = 0
)
