/*
 * Pairs an optional family name with its already existing identities.
 */
package com.pelvivio.data.backup

data class InvitePreview(
    val familyName: String?,
    val identities: List<ExistingIdentity>,
)
