/*
 * Sign-in screen, plus the one-field layout it shares with family creation. SignInScreen maps the
 * main button to signIn with the typed name and the second button to Google sign-in. It reports
 * success through onSignedIn. NameStepScreen keeps the typed text and a local validation error,
 * shows that error before the view model's, and disables every control while AuthUiState.isLoading
 * is true.
 */
package com.pelvivio.presentation.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

/**
 * Вход: по имени (локальный профиль) или через Google. После успешного входа вызывается
 * [onSignedIn]; пустое имя не принимается.
 */
@Composable
fun SignInScreen(
    onSignedIn: () -> Unit = {},
    viewModel: AuthViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()
    // Captured during composition and passed to signInWithGoogle when the second button is
    // clicked.
    val context = LocalContext.current

    // Keyed on isSuccess, so the effect fires when it becomes true, or on first composition if it
    // is already true.
    LaunchedEffect(uiState.isSuccess) {
        if (uiState.isSuccess) onSignedIn()
    }

    // placeholder is null here, so the name field shows no placeholder text.
    NameStepScreen(
        title = "PelviVio",
        subtitle = "Задачи, покупки и планы всей семьи",
        fieldLabel = "Ваше имя",
        placeholder = null,
        capitalization = KeyboardCapitalization.Words,
        emptyError = "Введите имя",
        actionLabel = "Войти",
        onAction = viewModel::signIn,
        secondLabel = "Войти через Google",
        onSecond = { viewModel.signInWithGoogle(context) },
        uiState = uiState,
        clearError = viewModel::clearError,
    )
}

/**
 * A step of the start with one name field, its button and a second way on: sign-in and family
 * creation. An empty name is refused with [emptyError]; any edit clears both errors.
 */
@Composable
internal fun NameStepScreen(
    title: String,
    subtitle: String,
    fieldLabel: String,
    placeholder: String?,
    capitalization: KeyboardCapitalization,
    emptyError: String,
    actionLabel: String,
    onAction: (String) -> Unit,
    secondLabel: String,
    onSecond: () -> Unit,
    uiState: AuthUiState,
    clearError: () -> Unit,
) {
    // remember rather than rememberSaveable, so the typed name is lost when the activity is
    // recreated.
    var name by remember { mutableStateOf("") }
    var nameError by remember { mutableStateOf<String?>(null) }
    // The local check's message comes first, then the view model's error.
    val shownError = nameError ?: uiState.errorMessage

    Scaffold { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            Text(
                subtitle,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(28.dp))

            // Any edit clears both errors, so an old message does not outlive the text it was about.
            OutlinedTextField(
                value = name,
                onValueChange = {
                    name = it
                    nameError = null
                    clearError()
                },
                label = { Text(fieldLabel) },
                placeholder = placeholder?.let { { Text(it) } },
                singleLine = true,
                isError = shownError != null,
                supportingText = if (shownError != null) {
                    { Text(shownError) }
                } else null,
                keyboardOptions = KeyboardOptions(capitalization = capitalization),
                modifier = Modifier.fillMaxWidth(),
                enabled = !uiState.isLoading,
            )
            Spacer(Modifier.height(16.dp))
            // isBlank rejects both "" and "   ". Other text is passed untrimmed, so " Anna "
            // reaches onAction as is.
            Button(
                onClick = {
                    if (name.isBlank()) {
                        nameError = emptyError
                    } else {
                        onAction(name)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !uiState.isLoading,
            ) {
                // While loading, a spinner replaces the label and the button is disabled, which
                // blocks repeated submits.
                if (uiState.isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                    )
                } else {
                    Text(actionLabel)
                }
            }
            Spacer(Modifier.height(8.dp))
            // Also disabled while loading. onSecond receives no name, so the typed text is not
            // used on this path.
            OutlinedButton(
                onClick = onSecond,
                modifier = Modifier.fillMaxWidth(),
                enabled = !uiState.isLoading,
            ) {
                Text(secondLabel)
            }
        }
    }
}
