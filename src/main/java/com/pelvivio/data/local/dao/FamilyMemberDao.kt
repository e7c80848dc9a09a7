/*
 * Room DAO for family_members, the rows linking users to families. Display and membership queries
 * skip soft-deleted rows, while getAllMembershipsOfFamily and getMembershipRow also return them. A
 * null keepFamilyId makes familyId != NULL never true in SQL, so removeMembershipsOfUserExcept
 * then deletes nothing.
 */
package com.pelvivio.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.pelvivio.data.local.entity.FamilyMember
import kotlinx.coroutines.flow.Flow

@Dao
interface FamilyMemberDao {
    /**
     * Oldest join first; re-emits on any change to family_members.
     */
    @Query("SELECT * FROM family_members WHERE familyId = :familyId AND isDeleted = 0 ORDER BY joinedAt ASC")
    fun getMembersByFamily(familyId: String): Flow<List<FamilyMember>>

    /**
     * The user's membership rows, most recent join first.
     */
    @Query("SELECT * FROM family_members WHERE userId = :userId AND isDeleted = 0 ORDER BY joinedAt DESC")
    fun getFamiliesByUser(userId: String): Flow<List<FamilyMember>>

    /**
     * Null both when no row exists and when it is soft-deleted; getMembershipRow tells these two
     * cases apart.
     */
    @Query("SELECT * FROM family_members WHERE familyId = :familyId AND userId = :userId AND isDeleted = 0 LIMIT 1")
    suspend fun getMembership(familyId: String, userId: String): FamilyMember?

    /** Every membership row of the family, soft-deleted ones too: sync carries removals. */
    @Query("SELECT * FROM family_members WHERE familyId = :familyId")
    suspend fun getAllMembershipsOfFamily(familyId: String): List<FamilyMember>

    /** The membership row, soft-deleted or not. */
    @Query("SELECT * FROM family_members WHERE familyId = :familyId AND userId = :userId LIMIT 1")
    suspend fun getMembershipRow(familyId: String, userId: String): FamilyMember?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMember(member: FamilyMember)

    @Update
    suspend fun updateMember(member: FamilyMember)

    // Soft delete: the membership row is flagged, not removed.
    @Query("UPDATE family_members SET isDeleted = 1, updatedAt = strftime('%s', 'now') * 1000 WHERE familyId = :familyId AND userId = :userId")
    suspend fun removeMember(familyId: String, userId: String)

    // Hard-deletes the user's memberships in every family except keepFamilyId.
    @Query("DELETE FROM family_members WHERE userId = :userId AND familyId != :keepFamilyId")
    suspend fun removeMembershipsOfUserExcept(userId: String, keepFamilyId: String?)

    // Hard-deletes all soft-deleted memberships.
    @Query("DELETE FROM family_members WHERE isDeleted = 1")
    suspend fun deleteStaleMemberships(): Int

    @Delete
    suspend fun deleteMember(member: FamilyMember)

    /**
     * Counts live memberships only and re-emits whenever family_members changes.
     */
    @Query("SELECT COUNT(*) FROM family_members WHERE familyId = :familyId AND isDeleted = 0")
    fun getMemberCount(familyId: String): Flow<Int>
}
