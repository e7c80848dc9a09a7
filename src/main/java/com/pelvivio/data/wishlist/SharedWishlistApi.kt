package com.pelvivio.data.wishlist

/**
 * Failures come back differently: publish and name lookup return ShareResult, delete and
 * reservation only Boolean, fetchGroups a bare list.
 */
interface SharedWishlistApi {
    /** Laedt die geteilten Gruppen. */
    suspend fun fetchGroups(): List<SharedGroupDoc>
    /** Veroeffentlicht einen Gruppen-Doc. */
    suspend fun publishGroup(doc: SharedGroupDoc): ShareResult<Unit>
    /** Entfernt einen Gruppen-Doc. */
    suspend fun deleteGroup(groupId: String): Boolean
    /** Setzt oder entfernt die Reservierung eines Wunsches in einer Gruppe. */
    suspend fun setReservation(groupId: String, wishId: String, reserved: Boolean, reservedBy: String?): Boolean
    /** Loest einen Familien-Code zum Anzeigenamen auf. */
    suspend fun resolveFamilyName(code: String): ShareResult<String>
}
