/*
 * Room DAO for events: Flow queries re-emit when the table changes, filter by family and hide
 * soft-deleted rows. Deletion normally sets a flag and a time stamp, and purgeDeletedOlderThan
 * later removes flagged rows stamped before a cutoff.
 */
package com.pelvivio.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.pelvivio.data.local.entity.Event
import kotlinx.coroutines.flow.Flow

@Dao
interface EventDao {
    @Query("SELECT * FROM events WHERE familyId = :familyId AND isDeleted = 0 ORDER BY date ASC")
    fun getEvents(familyId: String): Flow<List<Event>>

    @Query("SELECT * FROM events WHERE familyId = :familyId AND date = :date AND isDeleted = 0 ORDER BY time ASC")
    fun getEventsByDate(familyId: String, date: Long): Flow<List<Event>>

    @Query("SELECT * FROM events WHERE familyId = :familyId AND date >= :startDate AND date <= :endDate AND isDeleted = 0 ORDER BY date ASC")
    fun getEventsByDateRange(familyId: String, startDate: Long, endDate: Long): Flow<List<Event>>

    @Query("SELECT * FROM events WHERE id = :eventId AND isDeleted = 0")
    fun getEventById(eventId: String): Flow<Event?>

    @Query("SELECT * FROM events WHERE familyId = :familyId AND isRecurring = 1 AND isDeleted = 0")
    fun getRecurringEvents(familyId: String): Flow<List<Event>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEvent(event: Event)

    /**
     * With no conflict strategy, one existing id aborts the insert, and Room runs the whole list
     * in one transaction, so none of it is kept.
     */
    @Insert
    suspend fun insertEvents(events: List<Event>)

    @Update
    suspend fun updateEvent(event: Event)

    /**
     * strftime('%s','now') gives whole seconds since the Unix epoch; times 1000 turns that into
     * milliseconds.
     */
    @Query("UPDATE events SET isDeleted = 1, updatedAt = strftime('%s', 'now') * 1000 WHERE id = :eventId")
    suspend fun softDeleteEvent(eventId: String)

    @Query("DELETE FROM events WHERE isDeleted = 1 AND updatedAt < :cutoff")
    suspend fun purgeDeletedOlderThan(cutoff: Long): Int

    /**
     * A date of 0 counts as no date; every live undated event, in all families, is moved to today,
     * and the count of changed rows is returned.
     */
    @Query("UPDATE events SET date = :today, updatedAt = :now WHERE date = 0 AND isDeleted = 0")
    suspend fun setTodayForEventsWithoutDate(today: Long, now: Long): Int

    /**
     * date != 0 keeps undated events out; matching rows are removed outright, whether flagged or
     * not.
     */
    @Query("DELETE FROM events WHERE familyId = :familyId AND date != 0 AND date < :beforeDate")
    suspend fun deleteOldEvents(familyId: String, beforeDate: Long)

    @Query("SELECT * FROM events WHERE familyId = :familyId AND isDeleted = 0")
    suspend fun getAllEventsForFamily(familyId: String): List<Event>

    @Delete
    suspend fun deleteEvent(event: Event)
}
