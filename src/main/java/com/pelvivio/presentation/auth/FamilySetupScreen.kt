/*
 * Screen for creating a family after sign-in when the user has none. It reuses NameStepScreen's
 * layout, with createFamily as the main action and onJoinFamily as the second button. It also
 * watches AuthViewModel's state to report success once a family exists without an error.
 */
package com.pelvivio.presentation.auth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.hilt.navigation.compose.hiltViewModel

/**
 * Шаг после входа без семьи: создать семью по названию или перейти к вводу кода
 * ([onJoinFamily] открывает JoinFamilyScreen). После создания вызывается [onFamilyCreated].
 */
@Composable
fun FamilySetupScreen(
    onJoinFamily: () -> Unit,
    onFamilyCreated: () -> Unit = {},
    viewModel: AuthViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()

    // Keyed on both values, so the effect reruns when either changes. It calls back only when a
    // family exists and no error is shown. MainActivity leaves the callback empty and relies on
    // the session flow instead.
    LaunchedEffect(uiState.hasFamily, uiState.errorMessage) {
        if (uiState.hasFamily && uiState.errorMessage == null) onFamilyCreated()
    }

    NameStepScreen(
        title = "Ваша семья",
        subtitle = "Создайте семью или присоединитесь к существующей по коду от организатора",
        fieldLabel = "Название семьи",
        placeholder = "Например, Ивановы",
        capitalization = KeyboardCapitalization.Sentences,
        emptyError = "Введите название семьи",
        actionLabel = "Создать семью",
        onAction = viewModel::createFamily,
        secondLabel = "Присоединиться по коду",
        onSecond = onJoinFamily,
        uiState = uiState,
        clearError = viewModel::clearError,
    )
}
