/*
 * Persists the signed-in session, backup and sync state, auth tokens and small UI settings in one
 * DataStore preferences file, and exposes each of them as a Flow. Every read property comes from
 * the same context.dataStore.data stream, so any save method updates all of them. The mapped flows
 * do not drop repeats, so they can re-emit an unchanged value when another key is written. Setters
 * that take null or an empty set remove their key, so readers see the same default they saw before
 * anything was saved.
 */
package com.pelvivio.data.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The app's single preferences file. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user_preferences")

/**
 * Injected as a singleton with the application context, so all callers share the one file-backed
 * DataStore from the dataStore extension.
 */
@Singleton
class DataStoreUserPreferencesRepository @Inject constructor(
    @ApplicationContext private val context: Context,
) : UserPreferencesRepository {

    // The string names are the identities stored on disk, so renaming one leaves values saved
    // under the old name unread rather than migrating them.
    internal object Keys {
        val USER_ID = stringPreferencesKey("user_id")
        val DISPLAY_NAME = stringPreferencesKey("display_name")
        val FAMILY_ID = stringPreferencesKey("family_id")
        val EMAIL = stringPreferencesKey("email")
        val LAST_BACKUP_TIME = longPreferencesKey("last_backup_time")
        val YANDEX_TOKEN = stringPreferencesKey("yandex_token")
        val SYNC_FAMILY_KEY = stringPreferencesKey("sync_family_key")
        val SYNC_OWN_URL = stringPreferencesKey("sync_own_url")
        val SYNC_PEERS = stringPreferencesKey("sync_peers")
        val SYNC_LAST_TIME = longPreferencesKey("sync_last_time")
        val SYNC_PUSH_PENDING = booleanPreferencesKey("sync_push_pending")
        val SERVER_JWT = stringPreferencesKey("server_jwt")
        val GOOGLE_ID_TOKEN = stringPreferencesKey("google_id_token")
        val COLLAPSED_WISHLIST_GROUPS = stringPreferencesKey("collapsed_wishlist_groups") // comma-separated wish_group_id
        val UPDATE_SNOOZE_UNTIL = longPreferencesKey("update_snooze_until") // epoch millis
    }

    /**
     * Emits null unless a user id is stored; a user without a family stays signed in.
     */
    override val session: Flow<Session?> = UserSessionFlow(context.dataStore.data)

    override val lastBackupTime: Flow<Long> = LastBackupTimeFlow(context.dataStore.data)

    override val yandexToken: Flow<String?> = context.dataStore.data.map { it[Keys.YANDEX_TOKEN] }

    override val syncFamilyKey: Flow<String?> = context.dataStore.data.map { it[Keys.SYNC_FAMILY_KEY] }

    override val syncOwnUrl: Flow<String?> = context.dataStore.data.map { it[Keys.SYNC_OWN_URL] }

    override val syncPeers: Flow<String?> = context.dataStore.data.map { it[Keys.SYNC_PEERS] }

    override val syncLastTime: Flow<Long> = SyncLastTimeFlow(context.dataStore.data)

    // A missing key reads as false, which is how clearSyncPushPending takes effect.
    override val syncPushPending: Flow<Boolean> = context.dataStore.data.map { it[Keys.SYNC_PUSH_PENDING] ?: false }

    override val serverJwt: Flow<String?> = context.dataStore.data.map { it[Keys.SERVER_JWT] }

    override val googleIdToken: Flow<String?> = context.dataStore.data.map { it[Keys.GOOGLE_ID_TOKEN] }

    // Decodes the comma-joined string: "a,,b" splits to ["a","","b"], the blank entry is dropped,
    // and the result is {"a","b"}; a missing key gives an empty set.
    override val collapsedWishlistGroups: Flow<Set<String>> = context.dataStore.data.map { prefs ->
        prefs[Keys.COLLAPSED_WISHLIST_GROUPS]?.split(",")?.filter { it.isNotBlank() }?.toSet() ?: emptySet()
    }

    override val updateSnoozeUntil: Flow<Long> = SnoozeUntilFlow(context.dataStore.data)

    override suspend fun saveSession(session: Session) {
        // applySession runs inside the edit transaction, so all the keys it sets become visible to
        // the session flow together.
        context.dataStore.edit { it.applySession(session) }
    }

    override suspend fun clearSession() {
        // Removes every key in the file, not only the session keys. Backup time, tokens, sync
        // settings, collapsed groups and snooze time are all reset, and each flow falls back to
        // its null or default value.
        context.dataStore.edit { it.clear() }
    }

    override suspend fun saveLastBackupTime(timestamp: Long) {
        context.dataStore.edit { it[Keys.LAST_BACKUP_TIME] = timestamp }
    }

    // Passing null deletes the key, so yandexToken then emits null; saveSyncOwnUrl, saveServerJwt
    // and saveGoogleIdToken follow the same pattern.
    override suspend fun saveYandexToken(token: String?) {
        context.dataStore.edit { prefs ->
            if (token == null) prefs.remove(Keys.YANDEX_TOKEN)
            else prefs[Keys.YANDEX_TOKEN] = token
        }
    }

    // The parameter is not nullable, so once the family key is saved, only clearSession in this
    // class removes it; the same holds for saveSyncPeers.
    override suspend fun saveSyncFamilyKey(key: String) {
        context.dataStore.edit { it[Keys.SYNC_FAMILY_KEY] = key }
    }

    override suspend fun saveSyncOwnUrl(url: String?) {
        context.dataStore.edit { prefs ->
            if (url == null) prefs.remove(Keys.SYNC_OWN_URL)
            else prefs[Keys.SYNC_OWN_URL] = url
        }
    }

    override suspend fun saveSyncPeers(json: String) {
        context.dataStore.edit { it[Keys.SYNC_PEERS] = json }
    }

    override suspend fun saveSyncLastTime(timestamp: Long) {
        context.dataStore.edit { it[Keys.SYNC_LAST_TIME] = timestamp }
    }

    override suspend fun markSyncPushPending() {
        context.dataStore.edit { it[Keys.SYNC_PUSH_PENDING] = true }
    }

    // The key is removed rather than set to false; syncPushPending reads both cases the same way.
    override suspend fun clearSyncPushPending() {
        context.dataStore.edit { it.remove(Keys.SYNC_PUSH_PENDING) }
    }

    override suspend fun saveServerJwt(token: String?) {
        context.dataStore.edit { prefs ->
            if (token == null) prefs.remove(Keys.SERVER_JWT)
            else prefs[Keys.SERVER_JWT] = token
        }
    }

    override suspend fun saveGoogleIdToken(token: String?) {
        context.dataStore.edit { prefs ->
            if (token == null) prefs.remove(Keys.GOOGLE_ID_TOKEN)
            else prefs[Keys.GOOGLE_ID_TOKEN] = token
        }
    }

    override suspend fun saveCollapsedWishlistGroups(ids: Set<String>) {
        // An empty set removes the key rather than storing "", and collapsedWishlistGroups maps
        // the missing key back to an empty set. Iteration order sets the joined string, so
        // {"x","y"} is stored as "x,y".
        context.dataStore.edit { prefs ->
            if (ids.isEmpty()) prefs.remove(Keys.COLLAPSED_WISHLIST_GROUPS)
            else prefs[Keys.COLLAPSED_WISHLIST_GROUPS] = ids.joinToString(",")
        }
    }

    // Overwrites any earlier value, and nothing here checks that the timestamp lies in the future.
    override suspend fun saveUpdateSnoozeUntil(timestamp: Long) {
        context.dataStore.edit { it[Keys.UPDATE_SNOOZE_UNTIL] = timestamp }
    }
}
