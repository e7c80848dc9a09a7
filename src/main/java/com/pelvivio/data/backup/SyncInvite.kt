package com.pelvivio.data.backup

/**
 * Приглашение к синхронизации: адрес [url] и ключ шифрования [key] в Base64.
 */
data class SyncInvite(
    val url: String,
    val key: String,
)
