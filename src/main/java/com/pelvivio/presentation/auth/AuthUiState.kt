/*
 * Immutable auth screen state: loading, success, family presence and an optional error message.
 */
package com.pelvivio.presentation.auth

data class AuthUiState(
    val isLoading: Boolean = false,
    val isSuccess: Boolean = false,
    val hasFamily: Boolean = false,
    val errorMessage: String? = null
)
