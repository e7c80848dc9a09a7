package com.pelvivio.data.backup

/** Сохранённая связь с одним участником семьи. */
data class PeerLink(
    val userId: String = "",
    val displayName: String = "",
    val url: String = "",
)
