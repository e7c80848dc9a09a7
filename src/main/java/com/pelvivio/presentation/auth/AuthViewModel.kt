/*
 * Runs the sign-in and family-setup steps. Each public action launches a coroutine in
 * viewModelScope, calls the repositories in a fixed order, writes the result into the
 * SessionManager session and publishes a new AuthUiState. Any thrown exception ends up as
 * errorMessage. Local sign-in builds an id from the entered name, while Google sign-in goes
 * through completeGoogleSignIn. The family and name actions depend on a session set earlier by a
 * sign-in; without one, requireSession throws and the user sees its message.
 */
package com.pelvivio.presentation.auth

import android.content.Context
import android.util.Log
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelvivio.data.auth.GoogleAccount
import com.pelvivio.data.auth.GoogleAuthClient
import com.pelvivio.data.backup.ServerAuthClient
import com.pelvivio.data.prefs.Session
import com.pelvivio.data.repository.FamilyMemberRepository
import com.pelvivio.data.repository.FamilyRepository
import com.pelvivio.data.repository.UserRepository
import com.pelvivio.session.SessionManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val familyRepository: FamilyRepository,
    private val familyMemberRepository: FamilyMemberRepository,
    private val googleAuthClient: GoogleAuthClient,
    private val sessionManager: SessionManager,
    private val serverAuth: ServerAuthClient
) : ViewModel() {

    /**
     * Every change goes through update with copy, so fields that are not named keep their earlier
     * values; for example, clearError leaves isSuccess and hasFamily as they were.
     */
    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    fun signIn(displayName: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                // The name is trimmed and lowercased before hashing, so " Anna " and "anna"
                // produce the same id and therefore reach the same stored user through the upsert.
                val googleId = "local-${displayName.trim().lowercase().hashCode()}"
                val user = userRepository.upsertGoogleUser(
                    googleId = googleId,
                    displayName = displayName.trim(),
                    photoUrl = null
                )
                // The session is built from the stored user rather than from the input, so a
                // returning user keeps their existing familyId.
                sessionManager.updateSession(
                    Session(user.id, user.displayName, user.familyId)
                )
                _uiState.update { it.copy(isLoading = false, isSuccess = true, errorMessage = null) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, errorMessage = e.message) }
            }
        }
    }

    fun signInWithGoogle(activityContext: Context) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                val account = googleAuthClient.requestGoogleSignIn(activityContext)
                completeGoogleSignIn(account)
            } catch (e: GetCredentialCancellationException) {
                // The user dismissing the credential prompt only clears loading and sets no error.
                // This branch must stay above the generic Exception catch, because that catch
                // would otherwise take it first.
                _uiState.update { it.copy(isLoading = false) }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(isLoading = false, errorMessage = "Ошибка входа через Google: ${e.message}")
                }
            }
        }
    }

    /**
     * Kept internal and suspending so an already obtained account can be completed directly.
     * Errors from the upsert propagate to the caller's catch, and on success this method sets
     * isSuccess itself.
     */
    internal suspend fun completeGoogleSignIn(account: GoogleAccount) {
        val user = userRepository.upsertGoogleUser(
            googleId = account.googleId,
            displayName = account.displayName,
            photoUrl = account.photoUrl,
            email = account.email
        )
        sessionManager.updateSession(
            Session(
                userId = user.id,
                displayName = user.displayName,
                familyId = user.familyId,
                email = user.email.ifBlank { null }
            )
        )
        // The token is saved before the exchange is attempted. If the exchange fails, the failure
        // is only logged and sign-in still counts as successful.
        if (account.idToken.isNotBlank()) {
            serverAuth.saveGoogleIdToken(account.idToken)
            runCatching {
                serverAuth.exchangeAndSave(account.idToken)
            }.onFailure { e ->
                Log.w("PelviVioAuth", "Обмен Google-токена на JWT не удался", e)
            }
        }
        _uiState.update { it.copy(isLoading = false, isSuccess = true, errorMessage = null) }
    }

    fun createFamily(name: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                val session = requireSession()
                // The steps run in order: create the family, drop memberships in other families,
                // add the user as admin, point the user at the family, then update the session.
                // Nothing here undoes earlier writes if a later step throws.
                val family = familyRepository.createFamily(name.trim(), session.userId)
                familyMemberRepository.forgetMembershipsInOtherFamilies(session.userId, family.id)
                familyMemberRepository.addMember(family.id, session.userId, role = "admin")
                userRepository.joinFamily(session.userId, family.id)
                sessionManager.updateSession(session.copy(familyId = family.id))
                _uiState.update { it.copy(isLoading = false, hasFamily = true, errorMessage = null) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, errorMessage = e.message) }
            }
        }
    }

    fun joinFamily(inviteCode: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                val session = requireSession()
                // The code is normalised before lookup, so " ab12 " is searched as "AB12".
                val code = inviteCode.trim().uppercase()
                val family = familyRepository.getFamilyByInviteCode(code)
                    ?: throw IllegalStateException("Семья с кодом $code не найдена. Проверьте код")
                // This is the same sequence as createFamily, except that the family must already
                // exist and the role is "member".
                familyMemberRepository.forgetMembershipsInOtherFamilies(session.userId, family.id)
                familyMemberRepository.addMember(family.id, session.userId, role = "member")
                userRepository.joinFamily(session.userId, family.id)
                sessionManager.updateSession(session.copy(familyId = family.id))
                _uiState.update { it.copy(isLoading = false, hasFamily = true, errorMessage = null) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, errorMessage = e.message) }
            }
        }
    }

    fun clearError() {
        // Only the message is cleared; isLoading and the success flags are untouched.
        _uiState.update { it.copy(errorMessage = null) }
    }

    /** Сохраняет имя пользователя в БД и сессии. */
    fun saveDisplayName(name: String, onDone: () -> Unit) {
        val trimmed = name.trim()
        // A blank name returns silently, without changing state and without calling onDone.
        if (trimmed.isEmpty()) return
        viewModelScope.launch {
            try {
                val session = requireSession()
                val user = userRepository.getUserByIdOnce(session.userId)
                    ?: throw IllegalStateException("Пользователь не найден. Войдите заново")
                userRepository.updateUser(user.copy(displayName = trimmed))
                sessionManager.updateSession(session.copy(displayName = trimmed))
                _uiState.update { it.copy(errorMessage = null) }
                // onDone runs only after both the database and the session writes succeed; on
                // failure it is skipped and the message is shown instead.
                onDone()
            } catch (e: Exception) {
                _uiState.update { it.copy(errorMessage = e.message) }
            }
        }
    }

    private fun requireSession(): Session {
        // Reads the current session value. Null means no sign-in has stored a session yet.
        return sessionManager.session.value
            ?: throw IllegalStateException("Пользователь не найден. Войдите заново")
    }
}
