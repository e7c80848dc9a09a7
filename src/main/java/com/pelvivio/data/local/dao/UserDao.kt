/*
 * Room DAO for users: a Flow lookup by id, one-shot lookups by email, by Google id or by a list of
 * ids, writes, and a backfill that marks users whose email is empty.
 */
package com.pelvivio.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.pelvivio.data.local.entity.User
import kotlinx.coroutines.flow.Flow

@Dao
interface UserDao {
    @Query("SELECT * FROM users WHERE id = :userId")
    fun getUserById(userId: String): Flow<User?>

    @Query("SELECT * FROM users WHERE familyId = :familyId")
    fun getUsersByFamily(familyId: String): Flow<List<User>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUser(user: User)

    @Update
    suspend fun updateUser(user: User)

    @Delete
    suspend fun deleteUser(user: User)

    @Query("DELETE FROM users WHERE id = :userId")
    suspend fun deleteUserById(userId: String)

    /**
     * email may be null, but = NULL matches no row in SQL, so null returns null.
     */
    @Query("SELECT * FROM users WHERE email = :email LIMIT 1")
    suspend fun getUserByEmail(email: String?): User?

    @Query("SELECT * FROM users WHERE googleId = :googleId LIMIT 1")
    suspend fun getUserByGoogleId(googleId: String): User?

    @Query("UPDATE users SET familyId = :familyId WHERE id = :userId")
    suspend fun updateUserFamily(userId: String, familyId: String?)

    // Flags users with a blank email by setting authProvider = 'pending'.
    @Query("UPDATE users SET authProvider = 'pending', updatedAt = strftime('%s', 'now') * 1000 WHERE email = '' AND authProvider != 'pending'")
    suspend fun backfillBlankEmails(): Int

    /**
     * Room binds one parameter per id; an empty list yields no rows.
     */
    @Query("SELECT * FROM users WHERE id IN (:ids)")
    suspend fun getUsersByIds(ids: List<String>): List<User>
}
