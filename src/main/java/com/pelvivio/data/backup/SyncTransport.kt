package com.pelvivio.data.backup

/**
 * Транспорт синхронизации устройств: публикация и загрузка снимков.
 * Операции с приглашениями и участниками по умолчанию ничего не делают.
 */
interface SyncTransport {
    /** Опубликовать снимок и вернуть URL для его загрузки. */
    suspend fun publishSnapshot(userId: String, payload: String): String

    /** Скачать снимок по URL. */
    suspend fun downloadSnapshot(url: String): String?

    /** Зарегистрировать участника семьи; по умолчанию no-op (false). */
    suspend fun registerMember(code: String, ownerId: String, name: String, url: String, keyBase64: String): Boolean = false

    /** Ссылки на участников семьи; по умолчанию пусто. */
    suspend fun lookupMembers(code: String): List<PeerLink> = emptyList()

    /** Зарегистрировать приглашение; по умолчанию no-op (false). */
    suspend fun registerInvite(code: String, url: String, keyBase64: String): Boolean = false

    /** Найти приглашение по коду; по умолчанию null. */
    suspend fun lookupInvite(code: String): SyncInvite? = null
}
