package com.pelvivio.data.repository

import com.pelvivio.data.local.dao.FamilyMemberDao
import com.pelvivio.data.local.entity.FamilyMember
import com.pelvivio.util.IdGenerator
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/**
 * Репозиторий для управления участниками семей
 */
@Singleton
class FamilyMemberRepository @Inject constructor(
    private val familyMemberDao: FamilyMemberDao
) {
    
    /**
     * Получить список участников семьи
     */
    fun getMembersByFamily(familyId: String): Flow<List<FamilyMember>> {
        return familyMemberDao.getMembersByFamily(familyId)
    }

    /** Все членства пользователя. */
    fun getFamiliesByUser(userId: String): Flow<List<FamilyMember>> =
        familyMemberDao.getFamiliesByUser(userId)

    suspend fun getMembership(familyId: String, userId: String) =
        familyMemberDao.getMembership(familyId, userId)
    
    /**
     * Получить количество участников семьи
     */
    fun getMemberCount(familyId: String): Flow<Int> {
        return familyMemberDao.getMemberCount(familyId)
    }
    
    /**
     * Добавить участника в семью
     * @param role роль участника, по умолчанию 'member'
     */
    suspend fun addMember(familyId: String, userId: String, role: String = "member"): FamilyMember {
        // Each call generates a new id, and nothing here checks whether the user is already a
        // member of this family.
        val member = FamilyMember(
            id = IdGenerator.generateId(),
            familyId = familyId,
            userId = userId,
            role = role
        )
        familyMemberDao.insertMember(member)
        return member
    }

    /**
     * Стереть в локальной БД все членства [userId] в семьях, кроме [keepFamilyId].
     */
    suspend fun forgetMembershipsInOtherFamilies(userId: String, keepFamilyId: String?) {
        // The keepFamilyId value is passed through unchanged, even when it is null.
        familyMemberDao.removeMembershipsOfUserExcept(userId, keepFamilyId)
    }
    
    /**
     * Проверить, является ли пользователь администратором семьи
     */
    suspend fun isAdmin(familyId: String, userId: String): Boolean {
        val member = familyMemberDao.getMembership(familyId, userId)
        // The role must equal "admin" exactly. A user with no membership gets false.
        return member?.role == "admin"
    }
    
    /**
     * Обновить роль участника
     */
    suspend fun updateMemberRole(member: FamilyMember) {
        // The whole member object goes to the DAO, so every field comes from the caller, not just
        // the role.
        familyMemberDao.updateMember(member)
    }
    
    /**
     * Удалить участника из семьи
     */
    suspend fun removeMember(familyId: String, userId: String) {
        // The member is found by the family and user pair, not by the member id.
        familyMemberDao.removeMember(familyId, userId)
    }
}
