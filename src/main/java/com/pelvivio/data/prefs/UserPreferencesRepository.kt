/*
 * Declares the preference store that the app reads and writes. Each setting is exposed as a Flow
 * to observe, with a matching suspend function to change it. Session and token flows are nullable,
 * so null means no value is stored. Backup, sync and snooze times are plain Long timestamps.
 */
package com.pelvivio.data.prefs

import kotlinx.coroutines.flow.Flow

interface UserPreferencesRepository {
    val session: Flow<Session?>
    val googleIdToken: Flow<String?>

    val serverJwt: Flow<String?>

    val yandexToken: Flow<String?>

    suspend fun saveGoogleIdToken(token: String?)

    suspend fun saveServerJwt(token: String?)

    suspend fun saveYandexToken(token: String?)

    suspend fun saveSession(session: Session)

    suspend fun clearSession()

    val collapsedWishlistGroups: Flow<Set<String>>

    suspend fun saveCollapsedWishlistGroups(ids: Set<String>)

    val syncPeers: Flow<String?>

    val syncOwnUrl: Flow<String?>

    val syncFamilyKey: Flow<String?>

    val lastBackupTime: Flow<Long>

    val syncLastTime: Flow<Long>

    suspend fun saveSyncPeers(json: String)

    suspend fun saveSyncOwnUrl(url: String?)

    suspend fun saveSyncFamilyKey(key: String)

    suspend fun saveLastBackupTime(timestamp: Long)

    suspend fun saveSyncLastTime(timestamp: Long)

    val updateSnoozeUntil: Flow<Long>

    suspend fun saveUpdateSnoozeUntil(timestamp: Long)

    /**
     * Paired with clearSyncPushPending; callers observe the resulting flag through
     * syncPushPending.
     */
    suspend fun markSyncPushPending()

    suspend fun clearSyncPushPending()

    val syncPushPending: Flow<Boolean>
}
