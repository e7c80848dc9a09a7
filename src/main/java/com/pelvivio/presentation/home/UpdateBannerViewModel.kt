/*
 * Drives the Home update banner through one StateFlow that the UI observes. checkOnStart reads the
 * snooze deadline, asks the client for the latest release and compares version codes. onUpdate
 * moves Available into Downloading, then into ReadyToInstall and starts the install.
 * onInstallAgain reinstalls the kept APK. onLater stores a new snooze deadline and hides the
 * banner. onUpdate and onInstallAgain check the current state first and return silently when it
 * does not match.
 */
package com.pelvivio.presentation.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelvivio.data.prefs.UserPreferencesRepository
import com.pelvivio.data.update.AppUpdateApi
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import dagger.hilt.android.lifecycle.HiltViewModel

/**
 * State machine for the Home-screen UpdateBanner.
 * Hidden → Available → Downloading → ReadyToInstall → (dismiss via onLater)
 *
 * Snooze: writes UserPreferencesRepository.updateSnoozeUntil = now + 24h.
 * checkOnStart short-circuits if now < snoozeUntil.
 */
@HiltViewModel
class UpdateBannerViewModel @Inject constructor(
    private val client: AppUpdateApi,
    private val prefs: UserPreferencesRepository,
) : ViewModel() {

    private val _state = MutableStateFlow<UpdateBannerState>(UpdateBannerState.Hidden)
    val state: StateFlow<UpdateBannerState> = _state.asStateFlow()

    fun checkOnStart(now: Long = System.currentTimeMillis()) {
        // Skipping while Downloading keeps a new check from replacing the progress state in the
        // middle of a download.
        if (_state.value is UpdateBannerState.Downloading) return
        viewModelScope.launch {
            val snoozeUntil = prefs.updateSnoozeUntil.first()
            // Example: with snoozeUntil = 1,000, now = 999 hides the banner, while now = 1,000
            // goes on to check, so the deadline itself is not snoozed.
            if (now < snoozeUntil) {
                _state.value = UpdateBannerState.Hidden
                return@launch
            }
            val latest = client.checkLatest()
            if (latest == null) {
                _state.value = UpdateBannerState.Hidden
                return@launch
            }
            val pair = client.currentVersion()
            // An unknown current version counts as code 0, so any latest release with a positive
            // versionCode is offered.
            val currentCode = pair?.second ?: 0
            _state.value = if (latest.versionCode > currentCode)
                UpdateBannerState.Available(latest)
            else
                UpdateBannerState.Hidden
        }
    }

    fun onUpdate() {
        // The info is captured before the state switches, because ReadyToInstall needs it after
        // Downloading has replaced Available.
        val current = _state.value as? UpdateBannerState.Available ?: return
        val pending = current.info
        _state.update { UpdateBannerState.Downloading(0) }
        viewModelScope.launch {
            val apk = client.downloadApk { pct ->
                // Progress only applies while still downloading
                _state.update { prior ->
                    (prior as? UpdateBannerState.Downloading)
                        ?.let { UpdateBannerState.Downloading(pct) }
                        ?: prior
                }
            }
            if (apk == null) {
                _state.value = UpdateBannerState.Hidden
                return@launch
            }
            // The state is set before install so the banner can offer onInstallAgain with the same
            // file.
            _state.value = UpdateBannerState.ReadyToInstall(apk, pending)
            client.install(apk)
        }
    }

    fun onInstallAgain() {
        val ready = _state.value as? UpdateBannerState.ReadyToInstall ?: return
        client.install(ready.apk)
    }

    fun onLater(now: Long = System.currentTimeMillis()) {
        viewModelScope.launch {
            prefs.saveUpdateSnoozeUntil(now + SNOOZE_MILLIS)
            _state.value = UpdateBannerState.Hidden
        }
    }

    companion object {
        /**
         * 24 × 60 × 60,000 = 86,400,000 ms, one day; the Long literal makes the whole product a
         * Long.
         */
        const val SNOOZE_MILLIS = 24 * 60 * 60_000L
    }
}
