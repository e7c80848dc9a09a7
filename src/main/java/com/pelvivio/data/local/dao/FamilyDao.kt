/*
 * Room DAO for families: a Flow lookup by id, one-shot lookups by id and by invite code, writes,
 * and a stamp of the last sync time. No query here filters on a deleted flag, and both delete
 * methods remove rows outright.
 */
package com.pelvivio.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.pelvivio.data.local.entity.Family
import kotlinx.coroutines.flow.Flow

@Dao
interface FamilyDao {
    @Query("SELECT * FROM families WHERE id = :familyId")
    fun getFamilyById(familyId: String): Flow<Family?>

    // One-shot read without collecting a Flow.
    @Query("SELECT * FROM families WHERE id = :familyId LIMIT 1")
    suspend fun getFamilyByIdOnce(familyId: String): Family?

    @Query("SELECT * FROM families WHERE createdBy = :userId")
    fun getFamiliesByCreator(userId: String): Flow<List<Family>>

    /**
     * Returns the first row if several families share the code, and null if none does.
     */
    @Query("SELECT * FROM families WHERE inviteCode = :inviteCode LIMIT 1")
    suspend fun getFamilyByInviteCode(inviteCode: String): Family?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFamily(family: Family)

    @Update
    suspend fun updateFamily(family: Family)

    @Delete
    suspend fun deleteFamily(family: Family)

    @Query("DELETE FROM families WHERE id = :familyId")
    suspend fun deleteFamilyById(familyId: String)

    @Query("UPDATE families SET lastSyncTime = :timestamp WHERE id = :familyId")
    suspend fun updateLastSyncTime(familyId: String, timestamp: Long)
}
