/*
 * Supplies the Profile screen with the current family's members, whether the current user
 * organizes that family, and the result of removing a member. On construction it starts collecting
 * the family's users into members, sorted by display name. isOrganizer and creatorId are built on
 * first access from the same family lookup, and each stays active while observed and for five
 * seconds after. removeMember reads the session, hands the removal to the sync repository, and
 * posts a status text to removeMessage, which the screen resets with clearRemoveMessage.
 */
package com.pelvivio.presentation.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelvivio.data.backup.FamilySyncRepository
import com.pelvivio.data.local.dao.FamilyDao
import com.pelvivio.data.local.entity.User
import com.pelvivio.data.repository.UserRepository
import com.pelvivio.session.SessionManager
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import dagger.hilt.android.lifecycle.HiltViewModel

/**
 * ViewModel for the user Profile screen.
 */
@HiltViewModel
class ProfileViewModel @Inject constructor(
    userRepository: UserRepository,
    private val familyDao: FamilyDao,
    private val syncRepository: FamilySyncRepository,
    private val sessionManager: SessionManager
) : ViewModel() {

    private val _members = MutableStateFlow<List<User>>(emptyList())
    val members: StateFlow<List<User>> = _members.asStateFlow()

    /** True if current user is the family organizer */
    val isOrganizer: StateFlow<Boolean> by lazy {
        // A missing family maps to false, because null never equals the current id; with no
        // signed-in user, the comparison uses the fallback id.
        familyDao.getFamilyById(currentFamilyId()).map { family ->
            family?.createdBy == getCurrentUserId()
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)
    }

    /** Organizer user ID */
    val creatorId: StateFlow<String?> by lazy {
        familyDao.getFamilyById(currentFamilyId()).map { it?.createdBy }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)
    }

    private val _removeMessage = MutableStateFlow<String?>(null)
    val removeMessage: StateFlow<String?> = _removeMessage.asStateFlow()

    init {
        // Load family members
        viewModelScope.launch {
            try {
                // The family id is read only once, so a later family switch does not reload this
                // list; a failure ends collection and leaves the last list in place.
                userRepository.getUsersByFamily(currentFamilyId()).collect { userList ->
                    _members.value = userList.sortedBy { it.displayName }
                }
            } catch (_: Exception) {}
        }
    }

    /** Falls back to a temporary id when no user is signed in. */
    fun getCurrentUserId(): String = sessionManager.userIdOrNull() ?: "temp-user-id"

    /** Organizer removes a member */
    fun removeMember(userId: String) {
        viewModelScope.launch {
            try {
                // This uses the live session without the fallbacks used elsewhere, so a missing
                // session or family throws and its text becomes the message.
                val session = sessionManager.session.value ?: error("Пользователь не найден. Войдите заново"
                )
                val familyId = session.familyId ?: error("Сначала выберите семью")
                syncRepository.removeMember(
                    familyId,
                    userId,
                    session.userId,
                    session.displayName
                )
                _removeMessage.value = "Участник удалён из семьи"
            } catch (e: Exception) {
                _removeMessage.value = "Ошибка: ${e.message}"
            }
        }
    }

    /**
     * A StateFlow does not emit a value equal to its current one, so resetting to null lets an
     * identical later message be shown again.
     */
    fun clearRemoveMessage() { _removeMessage.value = null }

    /** Falls back to a demo family when none is selected. */
    private fun currentFamilyId(): String = sessionManager.familyIdOrNull() ?: "demo-family"
}
