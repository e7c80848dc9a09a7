package com.pelvivio.presentation.auth

/**
 * Defaults describe the idle, signed-out state; a null error means nothing to show.
 */
data class AuthUiState(
    val isLoading: Boolean = false,
    val isSignedIn: Boolean = false,
    val familyCreated: Boolean = false,
    val error: String? = null
)
