package com.pelvivio.data.undo

import com.pelvivio.data.prefs.UserPreferencesRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Single-slot undo. Offering a new entry replaces the old one.
 * [undo] restores the last action and marks a sync push as pending.
 */
@Singleton
class UndoManager @Inject constructor(
    private val prefs: UserPreferencesRepository
) {
    private val _entry = MutableStateFlow<UndoEntry?>(null)
    val entry: StateFlow<UndoEntry?> = _entry.asStateFlow()

    fun offer(entry: UndoEntry) {
        _entry.value = entry
    }

    suspend fun undo() {
        val current = _entry.value ?: return
        // Cleared before restoring so a repeated undo cannot replay it; if restore throws, the
        // entry is gone and no sync push is marked pending.
        _entry.value = null
        current.restore()
        prefs.markSyncPushPending()
    }

    fun clear() {
        _entry.value = null
    }
}
