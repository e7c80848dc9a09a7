/*
 * Wraps UserDao for user accounts keyed by a Google id. Reads pass through to the DAO, either as
 * Flows or as one-shot suspend lookups. upsertGoogleUser is the sign-in path: it returns or
 * patches an existing user, or falls through to createUser, which assigns a new id and a synthetic
 * email when none is given. Family membership is set or cleared through updateUserFamily.
 */
package com.pelvivio.data.repository

import com.pelvivio.data.local.dao.UserDao
import com.pelvivio.data.local.entity.User
import com.pelvivio.util.IdGenerator
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

@Singleton
class UserRepository @Inject constructor(
    private val userDao: UserDao
) {
    fun getUserById(userId: String): Flow<User?> = userDao.getUserById(userId)

    /**
     * Takes only the first emission of the Flow, giving a one-time snapshot that can be null.
     */
    suspend fun getUserByIdOnce(userId: String): User? = userDao.getUserById(userId).first()

    suspend fun getUserByGoogleId(googleId: String): User? = userDao.getUserByGoogleId(googleId)

    suspend fun getUserByEmail(email: String?): User? = userDao.getUserByEmail(email)

    fun getUsersByFamily(familyId: String): Flow<List<User>> = userDao.getUsersByFamily(familyId)

    suspend fun createUser(googleId: String, email: String?, displayName: String, photoUrl: String?): User {
        val id = IdGenerator.generateId()
        // A blank email is replaced by a synthetic one derived from the new id.
        val user = User(
            id = id,
            googleId = googleId,
            email = if (email.isNullOrBlank()) User.syntheticEmail(id) else email,
            displayName = displayName,
            photoUrl = photoUrl,
            familyId = null
        )
        userDao.insertUser(user)
        return user
    }

    suspend fun upsertGoogleUser(
        googleId: String,
        displayName: String,
        photoUrl: String?,
        email: String? = ""
    ): User {
        val existing = userDao.getUserByGoogleId(googleId)
        if (existing != null) {
            // A stored email is replaced only when a non-blank email arrives and the stored one is
            // blank or synthetic, so a real stored address is never overwritten.
            if (
                !email.isNullOrBlank() &&
                (existing.email.isNullOrBlank() ||
                    User.isSyntheticEmail(existing.email))
            ) {
                val updated = existing.copy(email = email)
                userDao.updateUser(updated)
                return updated
            }
            // displayName and photoUrl are ignored for an existing user; only the email can change
            // here.
            return existing
        }

        // The default email of "" makes createUser store a synthetic email.
        return createUser(
            googleId = googleId,
            email = email,
            displayName = displayName,
            photoUrl = photoUrl
        )
    }

    suspend fun updateUser(user: User) {
        // Unlike TaskRepository.updateTask, updatedAt here is simply the current clock time.
        userDao.updateUser(user.copy(updatedAt = System.currentTimeMillis()))
    }

    suspend fun joinFamily(userId: String, familyId: String) {
        userDao.updateUserFamily(userId, familyId)
    }

    suspend fun leaveFamily(userId: String) {
        userDao.updateUserFamily(userId, null)
    }
}
