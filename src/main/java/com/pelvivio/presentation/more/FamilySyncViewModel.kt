package com.pelvivio.presentation.more

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.pelvivio.data.backup.ExistingIdentity
import com.pelvivio.data.backup.FamilySyncRepository
import com.pelvivio.data.backup.SyncJoinResult
import com.pelvivio.data.prefs.UserPreferencesRepository
import com.pelvivio.session.SessionManager

import javax.inject.Inject

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.update
import dagger.hilt.android.lifecycle.HiltViewModel

/**
 * Обмен данными семьи: включение обмена, «Синхронизировать» и вход в семью по коду
 * (с выбором существующего профиля).
 */
@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class FamilySyncViewModel @Inject constructor(
    private val syncRepository: FamilySyncRepository,
    private val prefs: UserPreferencesRepository,
    private val sessionManager: SessionManager,
) : ViewModel() {

    data class FamilySyncUiState(
        val isBusy: Boolean = false,
        val message: String? = null,
        val isError: Boolean = false,
        /** Профили семьи, похожие на текущего пользователя; непустой список ждёт выбора. */
        val pendingIdentities: List<ExistingIdentity> = emptyList(),
        val pendingFamilyName: String? = null,
        val isSyncEnabled: Boolean = false,
        val peersCount: Int = 0,
        val hasFamily: Boolean = false,
        val shortCode: String? = null,
    ) {
        /** False while a run is in progress. */
        val canAct: Boolean
            get() = !isBusy
    }

    private val _state = MutableStateFlow(FamilySyncUiState())
    val state: StateFlow<FamilySyncUiState> = _state.asStateFlow()

    /** Код, по которому ждёт выбора профиля [FamilySyncUiState.pendingIdentities]. */
    private var pendingCode: String? = null

    /** Семья, для которой обмен уже пытались включить: без повторов после ошибки. */
    private var setupTriedFor: String? = null

    init {
        viewModelScope.launch {
            syncRepository.isSyncEnabled.collect { enabled ->
                _state.update { it.copy(isSyncEnabled = enabled) }
            }
        }
        viewModelScope.launch {
            syncRepository.peersCount.collect { count ->
                _state.update { it.copy(peersCount = count) }
            }
        }
        viewModelScope.launch {
            sessionManager.session
                .flatMapLatest { s -> s?.familyId?.let { syncRepository.familyShortCode(it) } ?: flowOf(null) }
                .collect { code -> _state.update { it.copy(shortCode = code) } }
        }
        viewModelScope.launch {
            sessionManager.session.collect { s -> _state.update { it.copy(hasFamily = s?.familyId != null) } }
        }
        // Обмен включает этот ViewModel: у участника семьи с серверным токеном, если он ещё выключен.
        viewModelScope.launch {
            combine(sessionManager.session, prefs.serverJwt, syncRepository.isSyncEnabled) { s, jwt, enabled ->
                if (!enabled && s?.familyId != null && !jwt.isNullOrBlank()) s.familyId else null
            }.collect { familyId -> if (familyId != null) enableSync(familyId) }
        }
    }

    private fun enableSync(familyId: String) {
        if (_state.value.isBusy || setupTriedFor == familyId) return
        setupTriedFor = familyId
        launch {
            // Обмен мог включиться, пока шёл вход в семью.
            if (syncRepository.isSyncEnabled.first()) return@launch null
            val session = sessionManager.session.value ?: return@launch null
            syncRepository.setupSync(familyId, session.userId, session.displayName)
            "Обмен включён"
        }
    }

    /** «Синхронизировать»: подтянуть снимки участников и перепубликовать свой. */
    fun syncNow() = launch {
        val session = sessionManager.session.value ?: error("Пользователь не найден. Войдите заново")
        val familyId = session.familyId ?: error("Сначала выберите семью")
        val result = syncRepository.syncNow(familyId, session.userId, session.displayName)
        "Готово: добавлено ${result.added}, обновлено ${result.updated}" +
            if (result.failedPeers > 0) ", недоступно участников: ${result.failedPeers}" else ""
    }

    /**
     * Вход в семью по коду. Если в семье уже есть похожие профили, сначала ждём выбора
     * ([joinAsIdentity], [joinAsNewUser] или [cancelJoinChoice]).
     */
    fun joinByInvite(code: String) = launch {
        val session = sessionManager.session.value ?: error("Пользователь не найден. Войдите заново")
        val preview = syncRepository.previewInvite(code, session.userId, session.displayName)
        if (preview.identities.isNotEmpty()) {
            pendingCode = code
            _state.update {
                it.copy(
                    isBusy = false,
                    pendingIdentities = preview.identities,
                    pendingFamilyName = preview.familyName,
                )
            }
            null
        } else {
            joinMessage(syncRepository.joinByInvite(code, session.userId, session.displayName))
        }
    }

    /** Войти в семью под выбранным существующим профилем. */
    fun joinAsIdentity(userId: String) {
        val code = takePendingCode() ?: return
        launch {
            val session = sessionManager.session.value ?: error("Пользователь не найден. Войдите заново")
            joinMessage(syncRepository.joinByInvite(code, session.userId, session.displayName, adoptedUserId = userId))
        }
    }

    /** Войти в семью новым участником, не занимая найденные профили. */
    fun joinAsNewUser() {
        val code = takePendingCode() ?: return
        launch {
            val session = sessionManager.session.value ?: error("Пользователь не найден. Войдите заново")
            joinMessage(syncRepository.joinByInvite(code, session.userId, session.displayName, createNew = true))
        }
    }

    /** Отказ от выбора профиля: в семью не входим. */
    fun cancelJoinChoice() {
        takePendingCode()
    }

    private fun takePendingCode(): String? {
        val code = pendingCode
        pendingCode = null
        _state.update { it.copy(pendingIdentities = emptyList(), pendingFamilyName = null) }
        return code
    }

    /** Сессия переходит в семью (и, если выбран чужой профиль, на него). */
    private fun joinMessage(result: SyncJoinResult): String {
        val session = sessionManager.session.value ?: error("Пользователь не найден. Войдите заново")
        sessionManager.updateSession(
            session.copy(userId = result.userId, displayName = result.displayName, familyId = result.familyId),
        )
        return "Вы в семье «${result.familyName ?: "без названия"}»: " +
            "добавлено ${result.applied.added}, обновлено ${result.applied.updated}"
    }

    // The block returns the success message, or null when it has already set the final state itself.
    private fun launch(
        block: suspend () -> String?,
    ) {
        viewModelScope.launch {
            _state.update { it.copy(isBusy = true, message = null, isError = false) }
            try {
                val message = block()
                _state.update { it.copy(isBusy = false, message = message, isError = false) }
            } catch (e: Exception) {
                _state.update { it.copy(isBusy = false, message = "Ошибка: ${e.message}", isError = true) }
            }
        }
    }
}
