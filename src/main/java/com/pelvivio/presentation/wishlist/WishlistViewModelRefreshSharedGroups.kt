/*
 * Fetches the shared groups from the server, stores them, reconciles reservations and rebuilds
 * state; silent mode skips both the loading flag and the error message.
 */
package com.pelvivio.presentation.wishlist

import kotlinx.coroutines.flow.update

private suspend fun WishlistViewModel.refreshSharedGroups(silent: Boolean) {
    if (!silent) _uiState.update { it.copy(isLoading = true) }
    try {
        val fetched = sharedClient.fetchGroups()
        sharedGroups.value = fetched
        // Сверяем резервы с тем, что лежит на сервере.
        mergeServerReservations(fetched)
        rebuild()
    } catch (e: Exception) {
        if (!silent) setError(e.message)
    }
}
