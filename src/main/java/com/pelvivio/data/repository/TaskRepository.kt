/*
 * Wraps TaskDao so callers get live Flow reads and suspend writes for tasks, mostly scoped by
 * family id. Every write goes straight to the DAO except two. createTask builds the new row
 * itself. Reordering goes through updateTask, which re-reads the stored row so that the new
 * updatedAt always moves forward. Completion and deletion change the row in place by task id.
 */
package com.pelvivio.data.repository

import com.pelvivio.data.local.dao.TaskDao
import com.pelvivio.data.local.entity.Task
import com.pelvivio.util.DateUtils
import com.pelvivio.util.IdGenerator
import java.time.LocalDate
import java.time.ZoneId
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

@Singleton
class TaskRepository @Inject constructor(
    private val taskDao: TaskDao
) {
    fun getTasks(familyId: String): Flow<List<Task>> = taskDao.getTasks(familyId)

    fun getActiveTasks(familyId: String): Flow<List<Task>> = taskDao.getActiveTasks(familyId)

    fun getTasksDueBy(familyId: String, date: Long): Flow<List<Task>> =
        taskDao.getTasksDueBy(familyId, date)

    fun getTasksAssignedTo(familyId: String, userId: String): Flow<List<Task>> =
        taskDao.getTasksAssignedTo(familyId, userId)

    fun getTaskById(taskId: String): Flow<Task?> = taskDao.getTaskById(taskId)

    /**
     * Only the end-of-day value for the given calendar date is passed to getTasksForDay; no start
     * bound is sent.
     */
    fun getTasksByDate(familyId: String, date: LocalDate): Flow<List<Task>> {
        // The date's midnight in the device zone, whose day getEndOfDay then ends.
        val actualEndOfDay = DateUtils.getEndOfDay(DateUtils.dayStart(date, ZoneId.systemDefault()))
        return taskDao.getTasksForDay(familyId, actualEndOfDay)
    }

    suspend fun createTask(
        familyId: String?, title: String, description: String?,
        dueDate: Long?, assignedTo: String?, isRecurring: Boolean,
        repeatPattern: String?, hasReminder: Boolean, reminderMinutes: Int?,
        priority: String, createdBy: String, isPersonal: Boolean = false,
        position: Long = 0
    ): Task {
        // The row gets a fresh id, and a null description becomes an empty string; the returned
        // object is this built value, not one read back from the database.
        val task = Task(
            id = IdGenerator.generateId(), familyId = familyId,
            title = title, description = description ?: "",
            dueDate = dueDate, assignedTo = assignedTo,
            isRecurring = isRecurring, repeatPattern = repeatPattern,
            hasReminder = hasReminder, reminderMinutes = reminderMinutes,
            priority = priority, isPersonal = isPersonal,
            position = position, createdBy = createdBy
        )
        taskDao.insertTask(task)
        return task
    }

    suspend fun reorderTasks(orderedIds: List<String>) {
        // Positions are spaced 1000 apart by list order, so ids [a, b, c] get 0, 1000 and 2000; an
        // id with no stored task is skipped but still uses up its index.
        orderedIds.forEachIndexed { index, id ->
            val task = taskDao.getTaskById(id).first()
            if (task != null) {
                updateTask(task.copy(position = index * 1000L))
            }
        }
    }

    suspend fun updateTask(task: Task) {
        // The new timestamp is the current time, but always strictly greater
        // than both the stored task's timestamp and the one passed in.
        val currentId = task.id
        val localTask = taskDao.getTaskById(currentId).first()
        // For example, with a stored updatedAt of 5000, a passed-in 4000 and a clock of 4500, the
        // minimum is 5001, and 5001 is written.
        val minimumExclusiveTimestamp = maxOf(
            localTask?.updatedAt ?: 0L,
            task.updatedAt
        ) + 1L
        taskDao.updateTask(
            task.copy(updatedAt = maxOf(System.currentTimeMillis(), minimumExclusiveTimestamp))
        )
    }

    suspend fun markAsCompleted(taskId: String) {
        // Completion records the current time, while markAsUncompleted passes null for that value.
        taskDao.markAsCompleted(taskId, true, System.currentTimeMillis())
    }

    suspend fun markAsUncompleted(taskId: String) {
        taskDao.markAsCompleted(taskId, false, null)
    }

    suspend fun deleteTask(taskId: String) {
        taskDao.softDeleteTask(taskId)
    }
}
