/*
 * Room DAO for tasks. Lists hide soft-deleted rows and put open tasks before completed ones, then
 * order by manual position. assigneeIds is JSON text, so queries search it as a string. The author
 * backfill writes it directly, so '[]' with author u1 becomes ["u1"].
 */
package com.pelvivio.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.pelvivio.data.local.entity.Task
import kotlinx.coroutines.flow.Flow

@Dao
interface TaskDao {
    /**
     * Runs the same SQL as getActiveTasks, so completed tasks are in both lists.
     */
    @Query("SELECT * FROM tasks WHERE familyId = :familyId AND isDeleted = 0 ORDER BY isCompleted ASC, position ASC, createdAt DESC")
    fun getTasks(familyId: String): Flow<List<Task>>

    // Кастомный порядок (position), completed в конец.
    @Query("SELECT * FROM tasks WHERE familyId = :familyId AND isDeleted = 0 ORDER BY isCompleted ASC, position ASC, createdAt DESC")
    fun getActiveTasks(familyId: String): Flow<List<Task>>

    @Query("SELECT * FROM tasks WHERE id = :taskId AND isDeleted = 0")
    fun getTaskById(taskId: String): Flow<Task?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTask(task: Task)

    @Insert
    suspend fun insertTasks(tasks: List<Task>)

    @Update
    suspend fun updateTask(task: Task)

    /**
     * Only isCompleted and completedAt change; false with a null time reopens a task.
     */
    @Query("UPDATE tasks SET isCompleted = :completed, completedAt = :completedAt WHERE id = :taskId")
    suspend fun markAsCompleted(taskId: String, completed: Boolean, completedAt: Long?)

    @Query("UPDATE tasks SET isDeleted = 1, updatedAt = strftime('%s', 'now') * 1000 WHERE id = :taskId")
    suspend fun softDeleteTask(taskId: String)

    @Query("DELETE FROM tasks WHERE isDeleted = 1 AND updatedAt < :cutoff")
    suspend fun purgeDeletedOlderThan(cutoff: Long): Int

    @Delete
    suspend fun deleteTask(task: Task)

    /**
     * assigneeIds is stored JSON text, so assignment is tested by finding the quoted id in it.
     * Tasks the user created are also included.
     */
    @Query("SELECT * FROM tasks WHERE familyId = :familyId AND isDeleted = 0 AND (instr(assigneeIds, '\"' || :userId || '\"') > 0 OR createdBy = :userId) ORDER BY createdAt DESC")
    fun getTasksAssignedTo(familyId: String, userId: String): Flow<List<Task>>

    /**
     * Exact equality, so dueDate must be stored and passed in the same form.
     */
    @Query("SELECT * FROM tasks WHERE familyId = :familyId AND dueDate = :date AND isDeleted = 0")
    fun getTasksForDay(familyId: String, date: Long): Flow<List<Task>>

    /**
     * Overdue tasks are included, completed or not, since isCompleted is not filtered.
     */
    @Query("SELECT * FROM tasks WHERE familyId = :familyId AND dueDate <= :date AND isDeleted = 0 ORDER BY dueDate ASC")
    fun getTasksDueBy(familyId: String, date: Long): Flow<List<Task>>

    /**
     * Counts every row in all families, soft-deleted ones too.
     */
    @Query("SELECT COUNT(*) FROM tasks")
    suspend fun countTasks(): Int

    // Tasks without an assignee get their author as the assignee.
    @Query("UPDATE tasks SET assigneeIds = '[\"' || createdBy || '\"]', updatedAt = :now WHERE assigneeIds = '[]' AND createdBy != '' AND isDeleted = 0")
    suspend fun assignAuthorToTasksWithoutExecutor(now: Long): Int

    @Query("SELECT * FROM tasks WHERE familyId = :familyId AND isDeleted = 0")
    suspend fun getAllTasksForFamily(familyId: String): List<Task>
}
