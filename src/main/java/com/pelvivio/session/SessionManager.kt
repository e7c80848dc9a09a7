package com.pelvivio.session

import com.pelvivio.data.prefs.Session
import com.pelvivio.data.prefs.UserPreferencesRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Кэш текущей сессии в памяти, восстанавливаемый из [UserPreferencesRepository].
 * [isReady] становится true после первой загрузки сохранённой сессии (холодный старт).
 * Предоставляет синхронный доступ к текущему familyId/userId.
 */
@Singleton
class SessionManager @Inject constructor(
    private val prefs: UserPreferencesRepository,
) {
    private val _session = MutableStateFlow<Session?>(null)
    val session: StateFlow<Session?> = _session.asStateFlow()

    private val _isReady = MutableStateFlow(false)
    val isReady: StateFlow<Boolean> = _isReady.asStateFlow()

    /**
     * SupervisorJob keeps a failed save or clear from cancelling the session collector.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    init {
        // Холодный старт: загружаем сохранённую сессию и дальше следим за её изменениями
        scope.launch {
            prefs.session
                .collect { savedSession ->
                    _session.value = savedSession
                    // Set on every emission, including null, so ready means the stored value was
                    // read, not that someone is logged in.
                    _isReady.value = true
                }
        }
    }

    /**
     * Null both before the first load and after logout.
     */
    fun familyIdOrNull(): String? = _session.value?.familyId

    fun userIdOrNull(): String? = _session.value?.userId

    /**
     * Обновляет кэш в памяти и сохраняет сессию в настройках.
     */
    fun updateSession(session: Session) {
        // The cache changes synchronously so familyIdOrNull sees it at once. The write finishes
        // later and is collected again.
        _session.value = session
        scope.launch { prefs.saveSession(session) }
    }

    /**
     * Очищает кэш в памяти и сохранённую сессию.
     */
    fun clearSession() {
        _session.value = null
        scope.launch { prefs.clearSession() }
    }
}
