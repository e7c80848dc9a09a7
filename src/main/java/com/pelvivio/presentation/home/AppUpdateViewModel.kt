/*
 * Drives a manual app update through AppUpdateClient and publishes progress as a single StateFlow
 * of AppUpdateUiState. The init block fills the installed version label. checkForUpdate moves the
 * stage to Checking and then to Available, UpToDate or Failed by comparing version codes.
 * downloadAndInstall works only after a check ended in Available: it streams percents into
 * Downloading, then sets ReadyToInstall and starts the installer. installDownloaded retries the
 * installer, and reset cancels any download, deletes files and returns to Idle.
 */
package com.pelvivio.presentation.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelvivio.data.update.AppUpdateClient
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import dagger.hilt.android.lifecycle.HiltViewModel

/**
 * ViewModel ручной проверки обновлений (см. AppUpdateClient).
 * Держит UI-состояние со статусом
 * (проверка/актуально/доступно/скачиваем/готово к установке/ошибка и %).
 */
@HiltViewModel
class AppUpdateViewModel @Inject constructor(
    private val client: AppUpdateClient,
) : ViewModel() {

    /**
     * Every write goes through update, so progress callbacks and UI calls each change the state
     * atomically without losing fields.
     */
    private val _state = MutableStateFlow(AppUpdateUiState())
    val state: StateFlow<AppUpdateUiState> = _state.asStateFlow()
    /**
     * Kept only so that reset can cancel it; the check coroutine is not tracked.
     */
    private var downloadJob: Job? = null

    init {
        val current = client.currentVersion()
        _state.update {
            // A name of "1.2" with code 12 becomes "1.2 (12)"; a null version shows "неизвестна".
            it.copy(currentVersionLabel = current?.let { (name, code) -> "$name ($code)" } ?: "неизвестна")
        }
    }

    /** Проверить, есть ли версия новее установленной. */
    fun checkForUpdate() {
        // Ignored while downloading, so a new check cannot replace the Downloading stage.
        if (_state.value.stage is AppUpdateStage.Downloading) return
        _state.update { it.copy(stage = AppUpdateStage.Checking, message = "") }
        viewModelScope.launch {
            val info = client.checkLatest()
            if (info == null) {
                _state.update {
                    it.copy(
                        stage = AppUpdateStage.Failed,
                        message = "Не удалось проверить обновления: ${client.lastError}",
                    )
                }
                return@launch
            }
            // An unknown installed version counts as 0. With installed code 12, a latest code of
            // 13 gives Available, while 12 gives UpToDate.
            val currentCode = client.currentVersion()?.second ?: 0
            if (info.versionCode > currentCode) {
                _state.update {
                    it.copy(
                        stage = AppUpdateStage.Available(info),
                        message = "Доступна версия ${info.versionName}" +
                            if (info.notes.isNotBlank()) ": ${info.notes}" else "",
                    )
                }
            } else {
                _state.update {
                    it.copy(
                        stage = AppUpdateStage.UpToDate,
                        message = "У вас последняя версия (${info.versionName})",
                    )
                }
            }
        }
    }

    /** Скачать уже найденный APK и сразу запустить установку. */
    fun downloadAndInstall() {
        // Without an Available stage from an earlier check, nothing happens.
        val info = (_state.value.stage as? AppUpdateStage.Available)?.info ?: return
        _state.update { it.copy(stage = AppUpdateStage.Downloading(0), message = "") }
        downloadJob = viewModelScope.launch {
            val file = client.downloadApk { percent ->
                _state.update {
                    // Late progress after reset finds Idle and leaves it unchanged.
                    if (it.stage is AppUpdateStage.Downloading) {
                        it.copy(stage = AppUpdateStage.Downloading(percent))
                    } else {
                        it
                    }
                }
            }
            if (file == null) {
                _state.update {
                    // Going back to Available with the same info lets the user start the download
                    // again.
                    it.copy(
                        stage = AppUpdateStage.Available(info),
                        message = "Ошибка скачивания: ${client.lastError}",
                    )
                }
                return@launch
            }
            // Set before launching, so installDownloaded can start the installer again if this
            // attempt fails.
            _state.update { it.copy(stage = AppUpdateStage.ReadyToInstall(file, info)) }
            launchInstall(file)
        }
    }

    /** Запустить установку уже скачанного APK. */
    fun installDownloaded() {
        val stage = _state.value.stage as? AppUpdateStage.ReadyToInstall ?: return
        launchInstall(stage.apk)
    }

    /** Сброс + удаление скачанных файлов. */
    fun reset() {
        // A download still running would otherwise bring back ReadyToInstall and the installer.
        downloadJob?.cancel()
        client.cleanupDownloads()
        _state.update { it.copy(stage = AppUpdateStage.Idle, message = "") }
    }

    private fun launchInstall(apk: File) {
        val ok = client.install(apk)
        // A failed launch keeps the stage and only sets the message.
        if (!ok) {
            _state.update {
                it.copy(message = "Не удалось запустить установку: ${client.lastError}")
            }
        }
    }
}
