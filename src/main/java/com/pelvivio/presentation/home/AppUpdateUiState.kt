package com.pelvivio.presentation.home

/** UI-состояние проверки и установки обновления. */
data class AppUpdateUiState(
    val stage: AppUpdateStage = AppUpdateStage.Idle,
    val currentVersionLabel: String = "",
    val message: String = "",
)
