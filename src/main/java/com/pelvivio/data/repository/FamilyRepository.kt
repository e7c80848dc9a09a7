/*
 * Wraps the family DAO: reads come back as Flows or single suspend lookups, and writes pass
 * straight through. createFamily is the only method that builds data itself, pairing a generated
 * id with an invite code that the DAO reports as unused, then inserting the row.
 */
package com.pelvivio.data.repository

import com.pelvivio.data.local.dao.FamilyDao
import com.pelvivio.data.local.entity.Family
import com.pelvivio.util.IdGenerator
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class FamilyRepository @Inject constructor(
    private val familyDao: FamilyDao
) {
    fun getFamilyById(familyId: String): Flow<Family?> {
        return familyDao.getFamilyById(familyId)
    }

    suspend fun getFamilyByInviteCode(inviteCode: String): Family? {
        return familyDao.getFamilyByInviteCode(inviteCode)
    }

    fun getFamiliesByCreator(userId: String): Flow<List<Family>> {
        return familyDao.getFamiliesByCreator(userId)
    }

    suspend fun createFamily(name: String, createdBy: String): Family {
        val familyId = IdGenerator.generateId()
        // The code is checked against stored families before the Family is built, so the inserted
        // row carries a code no family had when it was looked up.
        val inviteCode = generateUniqueInviteCode()
        val family = Family(
            id = familyId,
            name = name,
            inviteCode = inviteCode,
            createdBy = createdBy
        )
        familyDao.insertFamily(family)
        return family
    }

    /**
     * Keeps drawing codes until the DAO finds no family holding one, then returns that code.
     */
    private suspend fun generateUniqueInviteCode(): String {
        var code: String
        do {
            code = IdGenerator.generateInviteCode()
        } while (familyDao.getFamilyByInviteCode(code) != null)
        return code
    }

    suspend fun updateFamily(family: Family) {
        familyDao.updateFamily(family)
    }

    /**
     * When the caller passes no timestamp, the current wall-clock time in milliseconds is used.
     */
    suspend fun updateLastSyncTime(familyId: String, timestamp: Long = System.currentTimeMillis()) {
        familyDao.updateLastSyncTime(familyId, timestamp)
    }

    suspend fun deleteFamily(familyId: String) {
        familyDao.deleteFamilyById(familyId)
    }
}
