/*
 * Backup and restore screen state for a family's data, synced with Yandex Disk. Two collectors
 * started in init copy the last backup time and whether a Yandex token exists from preferences
 * into one StateFlow. Each user action runs through the private launch helper, which marks the
 * state busy, runs the action, then turns its result or exception into a message and error flag.
 * Connecting the Disk takes two steps: the authorize URL is opened, then the redirect URI is
 * passed back, and the saved token reaches isDiskConnected through the init collector.
 */
package com.pelvivio.presentation.more

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.pelvivio.data.backup.BackupRepository
import com.pelvivio.data.backup.Constants
import com.pelvivio.data.backup.YandexAuthRequired
import com.pelvivio.data.backup.YandexOAuth
import com.pelvivio.data.prefs.UserPreferencesRepository
import com.pelvivio.session.SessionManager

import javax.inject.Inject

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import dagger.hilt.android.lifecycle.HiltViewModel

@HiltViewModel
class BackupViewModel @Inject constructor(
    private val backupRepository: BackupRepository,
    private val sessionManager: SessionManager,
    private val prefs: UserPreferencesRepository,
) : ViewModel() {

    data class BackupUiState(
        val isBusy: Boolean = false,
        val message: String? = null,
        val isError: Boolean = false,
        val lastBackupTime: Long = 0L,
        val isDiskConnected: Boolean = false,
    ) {
        /**
         * True only when idle and a token exists, so isBusy=false with isDiskConnected=true gives
         * true, and any running action gives false.
         */
        val canAct: Boolean
            get() = !isBusy && isDiskConnected
    }

    private val _state = MutableStateFlow(BackupUiState())
    val state: StateFlow<BackupUiState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            prefs.lastBackupTime.collect { time ->
                _state.update { it.copy(lastBackupTime = time) }
            }
        }
        viewModelScope.launch {
            // A null or blank token counts as disconnected, so saving a token in onYandexRedirect
            // turns the card's actions on.
            prefs.yandexToken.collect { token ->
                _state.update { it.copy(isDiskConnected = !token.isNullOrBlank()) }
            }
        }
    }

    fun backupNow() = launch {
        // error throws IllegalStateException, which launch's general catch shows as "Ошибка: "
        // plus this text.
        val familyId = sessionManager.familyIdOrNull() ?: error("Сначала выберите семью")
        val json = backupRepository.createBackupJson(familyId)
        backupRepository.uploadBackup(json)
        // Reached only if the upload returned without throwing, and the init collector then moves
        // the new time into state.
        prefs.saveLastBackupTime(System.currentTimeMillis())
        "Резервная копия создана"
    }

    fun restoreNow() = launch {
        val json = backupRepository.downloadBackup()
        if (json == null) {
            _state.update {
                it.copy(isBusy = false, message = "Резервная копия ещё не создавалась", isError = true)
            }
            // Null tells launch that the final state is already set, so the message above is kept.
            null
        } else {
            val stats = backupRepository.applyBackupJson(json)
            "Готово: добавлено ${stats.added}, обновлено ${stats.updated}"
        }
    }

    /** Адрес авторизации Яндекса для подключения Диска; null с сообщением, если не задан YANDEX_CLIENT_ID. */
    fun yandexAuthorizeUrl(): String? = try {
        YandexOAuth.authorizeUrl(Constants.YANDEX_CLIENT_ID, Constants.YANDEX_REDIRECT_URI, YANDEX_SCOPES)
    } catch (e: IllegalArgumentException) {
        // isBusy is left as is, because this runs outside launch and never sets it.
        _state.update { it.copy(message = e.message, isError = true) }
        null
    }

    /** Возврат из авторизации Яндекса: токен из redirect-URI сохраняется, Диск подключён. */
    fun onYandexRedirect(uri: String) = launch {
        val token = YandexOAuth.extractTokenFromUri(uri) ?: error("Яндекс не вернул токен")
        prefs.saveYandexToken(token)
        "Яндекс.Диск подключён"
    }

    // The block returns the success message, or null when it has already set the final state itself.
    private fun launch(
        block: suspend () -> String?,
    ) {
        viewModelScope.launch {
            // Clears the previous message and error before each action starts.
            _state.update { it.copy(isBusy = true, message = null, isError = false) }
            try {
                // A null result leaves the coroutine without overwriting the state the block set
                // itself.
                val message = block() ?: return@launch
                _state.update { it.copy(isBusy = false, message = message, isError = false) }
            } catch (e: YandexAuthRequired) {
                // Диск отклонил токен (401), токен уже сброшен: карточка снова предлагает подключение.
                _state.update { it.copy(isBusy = false, message = "Доступ к Яндекс.Диску истёк — подключите его снова", isError = true) }
            } catch (e: Exception) {
                // Any other Exception lands here, including the IllegalStateException from
                // error().
                _state.update { it.copy(isBusy = false, message = "Ошибка: ${e.message}", isError = true) }
            }
        }
    }

    private companion object {
        /**
         * Space-separated Yandex Disk read and write scopes passed to authorizeUrl.
         */
        const val YANDEX_SCOPES = "cloud_api:disk.read cloud_api:disk.write"
    }
}
