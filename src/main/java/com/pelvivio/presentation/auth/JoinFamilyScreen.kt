/*
 * A Compose screen where the user types a family invite code and joins a family through
 * FamilySyncViewModel, while also reading AuthViewModel's loading and error state. Input is
 * filtered on every keystroke, then checked on the button press as a short local code or a long
 * cloud code. Both view models' flags lock the field and the button during work. Two effects call
 * onFamilyJoined: one when the auth state reports a family, one when a join started here finishes.
 * A dialog lets the user pick an existing profile whenever the sync state lists pending
 * identities.
 */
package com.pelvivio.presentation.auth

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.pelvivio.data.backup.ExistingIdentity
import com.pelvivio.presentation.more.FamilySyncViewModel
import com.pelvivio.presentation.theme.PelviVioTheme

/**
 * Callbacks default to no-ops and both view models come from Hilt, so the preview can call this
 * with no arguments.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun JoinFamilyScreen(
    onFamilyJoined: () -> Unit = {},
    onBackClick: () -> Unit = {},
    viewModel: AuthViewModel = hiltViewModel(),
    syncViewModel: FamilySyncViewModel = hiltViewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    val syncState by syncViewModel.state.collectAsState()
    // The text as kept after filtering; validation and normalization happen only when the button
    // is pressed.
    var familyNumber by remember { mutableStateOf("") }
    // Holds only this screen's own validation message. It is separate from the two view models'
    // errors and is shown after them in the supporting text.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Marks that a join was started from this screen, so the second effect navigates only for that
    // join and not for some earlier or unrelated sync message.
    var cloudJoinRequested by remember { mutableStateOf(false) }

    // Re-runs when either key changes; it navigates only when hasFamily is set and there is no
    // error.
    LaunchedEffect(uiState.hasFamily, uiState.errorMessage) {
        if (uiState.hasFamily && uiState.errorMessage == null) {
            onFamilyJoined()
        }
    }

    // После того как импорт из облака закончен — переходим в семью.
    LaunchedEffect(cloudJoinRequested, syncState.isBusy, syncState.isError, syncState.message) {
        // Completion is read as not busy, no error and a non-null message. An error message
        // therefore keeps the user here, and the field shows it instead.
        if (
            cloudJoinRequested &&
            !syncState.isBusy &&
            !syncState.isError &&
            syncState.message != null
        ) {
            // The flag is cleared before navigating, so a later change to the message or busy keys
            // cannot call onFamilyJoined a second time.
            cloudJoinRequested = false
            onFamilyJoined()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Присоединение к семье") },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Назад"
                        )
                    }
                }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(32.dp))

            Text(
                text = "Введите номер семьи",
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = "Номер — длинный набор букв и цифр: скопируй его из сообщения организатора целиком. Для локального теста подойдёт код ABC123",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(24.dp))

            // Each edit keeps only letters, digits and the characters - _ : = and caps the length
            // at 400. For example, pasting "fh-v2: ab/c" leaves "fh-v2:abc". Any edit also clears
            // both the local error and the view model error, so stale messages go away once the
            // user types.
            OutlinedTextField(
                value = familyNumber,
                onValueChange = {
                    // Не режем под фиксированную маску — облачный инвайт длиннее 6 символов.
                    familyNumber = it
                        .filter { c -> c.isLetterOrDigit() || c == '-' || c == '_' || c == ':' || c == '=' }
                        .take(400)
                    errorMessage = null
                    viewModel.clearError()
                },
                label = { Text("Номер семьи") },
                placeholder = { Text("Код от организатора") },
                singleLine = true,
                isError = errorMessage != null || uiState.errorMessage != null || (syncState.isError && syncState.message != null),
                supportingText = {
                    when {
                        // Sync errors come first, then auth errors, then the local check. When
                        // none is set, the character count is shown to help with long codes.
                        syncState.isError && syncState.message != null -> Text(syncState.message!!)
                        uiState.errorMessage != null -> Text(uiState.errorMessage!!)
                        errorMessage != null -> Text(errorMessage!!)
                        else -> Text("Введено символов: ${familyNumber.length}")
                    }
                },
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.None
                ),
                modifier = Modifier.fillMaxWidth(),
                enabled = !uiState.isLoading && !syncState.isBusy
            )

            Spacer(modifier = Modifier.height(32.dp))

            // The button stays disabled below 6 characters. On press, a code is accepted as local
            // only if it has exactly 6 letters or digits, and as cloud if it starts with "fh-v2:"
            // or has at least 20 characters. So "abc123" is sent as "ABC123", while "abc12-" has 6
            // characters but includes '-' and is under 20, so it is rejected. A cloud code is
            // passed unchanged.
            Button(
                onClick = {
                    val code = familyNumber.trim()
                    val isLocalInvite = code.length == 6 && code.all { it.isLetterOrDigit() }
                    val isCloudInvite = code.startsWith("fh-v2:") || code.length >= 20
                    if (!isCloudInvite && !isLocalInvite) {
                        // The button is no longer disabled at this point, so the message appears
                        // in the field's supporting text unless a view model error takes
                        // precedence.
                        errorMessage = "Введите код семьи из сообщения"
                        return@Button
                    }
                    errorMessage = null
                    cloudJoinRequested = true
                    // Локальный код регистронезависим — приводим к JFS7QF.
                    val normalized = if (code.length == 6) code.uppercase() else code
                    syncViewModel.joinByInvite(normalized)
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = familyNumber.length >= 6 && !uiState.isLoading && !syncState.isBusy
            ) {
                // The spinner replaces the icon and label while either view model is working,
                // matching the condition that disables the button.
                if (uiState.isLoading || syncState.isBusy) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = MaterialTheme.colorScheme.onPrimary
                    )
                } else {
                    Icon(Icons.Default.Check, contentDescription = null)
                    Spacer(modifier = Modifier.width(8.dp))
                    Text("Присоединиться")
                }
            }

        }
    }

    // Выбор существующего профиля, если в семье уже есть профили под этим аккаунтом.
    if (syncState.pendingIdentities.isNotEmpty()) {
        val pending: List<ExistingIdentity> = syncState.pendingIdentities
        // The dialog stays up as long as the sync state lists pending identities. Dismissing it
        // and pressing Cancel both call cancelJoinChoice. The confirm slot is empty because each
        // choice is a button inside the text area.
        AlertDialog(
            onDismissRequest = { syncViewModel.cancelJoinChoice() },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { syncViewModel.cancelJoinChoice() }) {
                    Text("Отмена")
                }
            },
            title = { Text("Выберите профиль") },
            text = {
                Column {
                    // A null family name falls back to a placeholder, so the prompt always reads
                    // as a full sentence.
                    Text(
                        text = "В семье «${syncState.pendingFamilyName ?: "без названия"}» под вашим Google-аккаунтом уже есть профили. Выберите, от чьего имени войти:",
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // One button per pending identity, labelled with the name and an organizer or
                    // member suffix. Pressing it passes that identity's userId to joinAsIdentity.
                    for (identity in pending) {
                        OutlinedButton(
                            onClick = { syncViewModel.joinAsIdentity(identity.userId) },
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 2.dp)
                        ) {
                            Text(
                                text = identity.displayName + (if (identity.isOrganizer) " · Организатор" else " · Участник"),
                                modifier = Modifier.fillMaxWidth(),
                                textAlign = TextAlign.Start
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    // The way out for joining without reusing any listed profile; it goes through
                    // joinAsNewUser, not cancel.
                    TextButton(
                        onClick = { syncViewModel.joinAsNewUser() },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text("Войти как новый участник")
                    }
                }
            }
        )
    }

}

/**
 * Renders the screen inside the app theme with the default callbacks and Hilt-provided view
 * models.
 */
@Preview(showBackground = true)
@Composable
fun JoinFamilyScreenPreview() {
    PelviVioTheme {
        JoinFamilyScreen()
    }
}
