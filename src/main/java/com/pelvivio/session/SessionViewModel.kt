/*
 * Exposes the session manager's session and readiness flows to the UI and handles logout. Logout
 * signs out of Google, then clears the cached and stored session.
 */
package com.pelvivio.session

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelvivio.data.auth.GoogleAuthClient
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class SessionViewModel @Inject constructor(
    private val sessionManager: SessionManager,
    private val googleAuthClient: GoogleAuthClient,
) : ViewModel() {

    val session = sessionManager.session
    val isReady = sessionManager.isReady

    fun logout() {
        viewModelScope.launch {
            googleAuthClient.signOut()
            // Clearing comes after signOut in the same coroutine, so if signOut throws, the
            // session is kept.
            sessionManager.clearSession()
        }
    }
}
