/*
 * Sits between callers and the note DAO: listing and lookup methods return DAO Flows, while
 * creation, update and deletion are suspend calls. New notes get a generated id, and updates are
 * restamped so the stored updatedAt always moves forward.
 */
package com.pelvivio.data.repository

import com.pelvivio.data.local.dao.NoteDao
import com.pelvivio.data.local.entity.Note
import com.pelvivio.util.IdGenerator
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

@Singleton
class NoteRepository @Inject constructor(
    private val noteDao: NoteDao
) {
    fun getNotes(familyId: String, userId: String): Flow<List<Note>> {
        return noteDao.getNotes(familyId, userId)
    }

    fun getSharedNotes(familyId: String): Flow<List<Note>> {
        return noteDao.getSharedNotes(familyId)
    }

    fun getNotesByUser(familyId: String, userId: String): Flow<List<Note>> {
        return noteDao.getNotesByUser(familyId, userId)
    }

    fun getNoteById(noteId: String): Flow<Note?> {
        return noteDao.getNoteById(noteId)
    }

    suspend fun createNote(
        familyId: String,
        title: String,
        content: String,
        photoUris: List<String>?,
        isShared: Boolean,
        createdBy: String
    ): Note {
        val note = Note(
            id = IdGenerator.generateId(),
            familyId = familyId,
            title = title,
            content = content,
            photoUris = photoUris,
            isShared = isShared,
            createdBy = createdBy
        )
        noteDao.insertNote(note)
        return note
    }

    /**
     * Reads the stored row once with first() instead of collecting the Flow, then writes a copy of
     * the caller's note with a recomputed updatedAt.
     */
    suspend fun updateNote(note: Note) {
        // 获取当前数据库中的最新版本
        val currentNote = noteDao.getNoteById(note.id).first()
        // If the note is not in the database, the base is 0, so only the clock and the caller's
        // updatedAt set the floor.
        val baseUpdatedAt = currentNote?.updatedAt ?: 0L
        // 确保新时间戳大于当前版本
        val newUpdatedAt = maxOf(
            System.currentTimeMillis(),
            baseUpdatedAt + 1,
            note.updatedAt + 1
        )
        // For example, clock 1000, stored 1500 and passed 1200 give max(1000, 1501, 1201) = 1501,
        // one past the stored version even when the clock lags.
        val updatedNote = note.copy(updatedAt = newUpdatedAt)
        noteDao.updateNote(updatedNote)
    }

    /**
     * Goes through softDeleteNote, not a delete-by-id call.
     */
    suspend fun deleteNote(noteId: String) {
        noteDao.softDeleteNote(noteId)
    }

    suspend fun updateNotePrivacy(noteId: String, isShared: Boolean) {
        // Only looks up the note; isShared is not written back
        val note = noteDao.getNoteById(noteId)
    }
}
