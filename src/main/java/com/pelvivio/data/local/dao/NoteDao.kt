/*
 * Room DAO for notes. A user sees a note when it is shared or the user wrote it, and lists put the
 * most recently updated first. Deletion sets a flag with a millisecond time, and
 * purgeDeletedOlderThan later removes flagged rows older than a cutoff.
 */
package com.pelvivio.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.pelvivio.data.local.entity.Note
import kotlinx.coroutines.flow.Flow

@Dao
interface NoteDao {
    /**
     * The parentheses matter: AND binds tighter than OR, so without them the family and deleted
     * filters would each cover only one branch.
     */
    @Query("SELECT * FROM notes WHERE familyId = :familyId AND (isShared = 1 OR createdBy = :userId) AND isDeleted = 0 ORDER BY updatedAt DESC")
    fun getNotes(familyId: String, userId: String): Flow<List<Note>>

    @Query("SELECT * FROM notes WHERE id = :noteId AND isDeleted = 0")
    fun getNoteById(noteId: String): Flow<Note?>

    @Query("SELECT * FROM notes WHERE familyId = :familyId AND createdBy = :userId AND isDeleted = 0 ORDER BY updatedAt DESC")
    fun getNotesByUser(familyId: String, userId: String): Flow<List<Note>>

    @Query("SELECT * FROM notes WHERE familyId = :familyId AND isShared = 1 AND isDeleted = 0 ORDER BY updatedAt DESC")
    fun getSharedNotes(familyId: String): Flow<List<Note>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertNote(note: Note)

    /**
     * A duplicate id aborts the whole batch, unlike insertNote, which replaces.
     */
    @Insert
    suspend fun insertNotes(notes: List<Note>)

    @Update
    suspend fun updateNote(note: Note)

    @Query("UPDATE notes SET isDeleted = 1, updatedAt = strftime('%s', 'now') * 1000 WHERE id = :noteId")
    suspend fun softDeleteNote(noteId: String)

    @Query("DELETE FROM notes WHERE isDeleted = 1 AND updatedAt < :cutoff")
    suspend fun purgeDeletedOlderThan(cutoff: Long): Int

    @Delete
    suspend fun deleteNote(note: Note)

    @Query("SELECT * FROM notes WHERE familyId = :familyId AND isDeleted = 0")
    suspend fun getAllNotesForFamily(familyId: String): List<Note>
}
