package com.pelvivio.data.wishlist

/**
 * Doc-Shape eines Wunsches. Alle Felder haben Defaults, damit ein No-Arg-Konstruktor entsteht.
 */
data class SharedWishDoc(
    val wishId: String = "",
    val title: String = "",
    val description: String? = null,
    val url: String? = null,
    val imageUrl: String? = null,
    val priority: String = "normal",
    val ownerId: String = "",
    val isReserved: Boolean = false,
    val reservedBy: String? = null,
    val reservedAt: Long? = null,
    val updatedAt: Long = 0
)
