/*
 * Wraps the event DAO for family-scoped event storage: reads return Flows straight from the DAO,
 * and writes are suspend calls. Dates are kept as day starts. createEvent stores getStartOfDay of
 * the given instant, and getEventsByDate queries with the same normalization, so both overloads
 * find events created on that day. updateEvent reads the current row before writing, so the new
 * updatedAt is greater than both the stored value and the incoming one, which keeps
 * last-writer-wins ordering. Deletion goes through a soft-delete DAO call, while cleanupOldEvents
 * passes the DAO a cutoff 365 days before now.
 */
package com.pelvivio.data.repository

import com.pelvivio.data.local.dao.EventDao
import com.pelvivio.data.local.entity.Event
import com.pelvivio.util.DateUtils
import com.pelvivio.util.IdGenerator
import java.time.LocalDate
import java.time.ZoneId
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * Репозиторий для работы с событиями
 */
@Singleton
class EventRepository @Inject constructor(
    private val eventDao: EventDao
) {
    
    fun getEvents(familyId: String): Flow<List<Event>> {
        return eventDao.getEvents(familyId)
    }
    
    fun getEventsByDateRange(
        familyId: String,
        startDate: Long,
        endDate: Long
    ): Flow<List<Event>> {
        // The bounds are passed through unnormalized, unlike in getEventsByDate.
        return eventDao.getEventsByDateRange(familyId, startDate, endDate)
    }
    
    /**
     * Получить события на конкретную дату
     */
    fun getEventsByDate(familyId: String, date: Long): Flow<List<Event>> {
        // This matches the day-start value that createEvent stores, so any instant within a day
        // finds that day's events.
        val startOfDay = DateUtils.getStartOfDay(date)
        return eventDao.getEventsByDate(familyId, startOfDay)
    }
    
    /**
     * Получить события на конкретную дату (LocalDate)
     */
    fun getEventsByDate(familyId: String, date: LocalDate): Flow<List<Event>> {
        // The date's midnight in the device zone, the day that getStartOfDay then keeps.
        val timestamp = DateUtils.dayStart(date, ZoneId.systemDefault())
        // Delegates to the Long overload, which normalizes the value again to the day start.
        return getEventsByDate(familyId, timestamp)
    }
    
    /**
     * Получить повторяющиеся события
     */
    fun getRecurringEvents(familyId: String): Flow<List<Event>> {
        return eventDao.getRecurringEvents(familyId)
    }
    
    fun getEventById(eventId: String): Flow<Event?> {
        return eventDao.getEventById(eventId)
    }
    
    /**
     * Создать новое событие
     */
    suspend fun createEvent(
        familyId: String,
        title: String,
        description: String?,
        date: Long,
        time: String?,
        isAllDay: Boolean,
        isRecurring: Boolean,
        recurrenceRule: String?,
        hasReminder: Boolean,
        reminderMinutes: Int?,
        location: String?,
        color: String?,
        createdBy: String?,
        participants: List<String> = emptyList(),
        isPersonal: Boolean = false
    ): Event {
        // Each call gets a fresh id from IdGenerator, so repeated calls with the same fields
        // create separate events.
        val event = Event(
            id = IdGenerator.generateId(),
            familyId = familyId,
            title = title,
            description = description,
            date = DateUtils.getStartOfDay(date), // Всегда используем начало дня
            time = time,
            isAllDay = isAllDay,
            isRecurring = isRecurring,
            recurrenceRule = recurrenceRule,
            hasReminder = hasReminder,
            reminderMinutes = reminderMinutes,
            location = location,
            color = color,
            participants = participants,
            isPersonal = isPersonal,
            createdBy = createdBy
        )
        eventDao.insertEvent(event)
        // Returns the instance just inserted, including its generated id and normalized date, so
        // callers need not query it again.
        return event
    }
    
    /**
     * Обновить событие (также обновляет updatedAt для LWW)
     */
    suspend fun updateEvent(event: Event) {
        // first() takes one snapshot of the Flow; a missing row yields null, so serverUpdatedAt
        // falls back to 0.
        val existing = eventDao.getEventById(event.id).first()
        val serverUpdatedAt = existing?.updatedAt ?: 0L
        // Example: with a clock of 1000, a stored value of 1500 and an incoming value of 1200, the
        // result is 1501. The written timestamp is strictly greater than both the stored and the
        // incoming value, even when the device clock lags.
        val now = maxOf(System.currentTimeMillis(), serverUpdatedAt + 1, event.updatedAt + 1)
        eventDao.updateEvent(event.copy(updatedAt = now))
    }
    
    /**
     * Удалить событие (soft delete)
     */
    suspend fun deleteEvent(eventId: String) {
        eventDao.softDeleteEvent(eventId)
    }
    
    /**
     * Удалить старые события
     */
    suspend fun cleanupOldEvents(familyId: String) {
        // Удаляем события старше 1 года
        val thresholdDate = DateUtils.addDays(System.currentTimeMillis(), -365)
        // The cutoff is an epoch-millisecond instant, moved back 365 days by DateUtils.addDays.
        eventDao.deleteOldEvents(familyId, thresholdDate)
    }
}
