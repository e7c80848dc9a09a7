/*
 * Builds the profile screen as a scrolling column of cards for family members, family sync, app
 * updates and the Yandex Disk backup, followed by a news link and a logout button. ProfileScreen
 * gets four view models through hiltViewModel and collects each one's state flow into Compose
 * state. It passes plain values and method references down to private, stateless card composables.
 * A tap therefore goes back to a view model, and the card only changes when that view model emits
 * a new state. Dialog visibility is split: the logout and member-removal confirmations use local
 * remembered flags, while the removal notice follows the profile view model's removeMessage.
 */
package com.pelvivio.presentation.home

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backup
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Group
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.pelvivio.data.local.entity.User
import com.pelvivio.presentation.common.openExternalLink
import com.pelvivio.presentation.more.BackupViewModel
import com.pelvivio.presentation.more.FamilySyncViewModel
import com.pelvivio.util.DateUtils

/**
 * The opt-in is needed for the Material 3 TopAppBar. When onBack is null, the app bar shows no
 * back button. onLogout is never called directly; it runs only from the confirm button of the
 * logout dialog.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(
    onLogout: () -> Unit,
    onBack: (() -> Unit)? = null
) {
    // BackHandler только при заданном onBack, иначе остаётся системный back.
    if (onBack != null) BackHandler(onBack = { onBack() })

    // hiltViewModel returns the instance held by the current ViewModelStoreOwner, so a
    // recomposition gets the same view model back rather than a new one.
    val syncViewModel: FamilySyncViewModel = hiltViewModel()
    val syncState by syncViewModel.state.collectAsState()
    val profileViewModel: ProfileViewModel = hiltViewModel()
    val familyMembers by profileViewModel.members.collectAsState()
    val removeMessage by profileViewModel.removeMessage.collectAsState()
    // This uses remember, not rememberSaveable, so the flag is lost when the activity is
    // recreated. An open logout dialog closes on rotation.
    var showLogoutDialog by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Профиль", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    if (onBack != null) {
                        // A minimum interactive size of zero lets the tonal button keep its own
                        // compact height inside the app bar, instead of being padded out to the
                        // default touch target.
                        androidx.compose.runtime.CompositionLocalProvider(
                            androidx.compose.material3.LocalMinimumInteractiveComponentSize provides 0.dp
                        ) {
                            androidx.compose.material3.FilledTonalButton(
                                onClick = onBack,
                                shapes = androidx.compose.material3.ButtonDefaults.shapes(),
                                contentPadding = androidx.compose.foundation.layout.PaddingValues(
                                    horizontal = 16.dp,
                                    vertical = 6.dp
                                )
                            ) { Text("Назад") }
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background
                )
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // These flows are collected inside the Column's content lambda, so their changes
            // recompose this scope. getCurrentUserId is a plain call that is re-read on each
            // recomposition and is not observed.
            val isOrganizer by profileViewModel.isOrganizer.collectAsState()
            val familyCreatorId by profileViewModel.creatorId.collectAsState()
            val currentUserId = profileViewModel.getCurrentUserId()
            // Removal goes straight to the view model by user id. The confirmation dialog lives
            // inside FamilyMembersCard, and the result text comes back through removeMessage.
            FamilyMembersCard(
                members = familyMembers,
                currentUserId = currentUserId,
                creatorId = familyCreatorId,
                isOrganizer = isOrganizer,
                onRemoveMember = { profileViewModel.removeMember(it) }
            )
            // The method reference passes syncNow itself, so each tap on the sync button calls the
            // view model with no wrapper lambda.
            SyncCard(
                state = syncState,
                onSyncClick = syncViewModel::syncNow
            )
            // This view model is requested in the middle of the column. Like the others, it is
            // resolved from the same owner on every recomposition.
            val updateVm: AppUpdateViewModel = hiltViewModel()
            val updateState by updateVm.state.collectAsState()
            AppUpdateCard(
                state = updateState,
                onCheck = updateVm::checkForUpdate,
                onDownloadAndInstall = updateVm::downloadAndInstall,
                onInstall = updateVm::installDownloaded
            )
            // The context is read once here and captured by both the Disk connect callback and the
            // news button callback, which need it to open an external link.
            val context = LocalContext.current
            // Backup to Yandex Disk; connecting opens Yandex's authorise page in the browser.
            val backupVm: BackupViewModel = hiltViewModel()
            val backupState by backupVm.state.collectAsState()
            // If yandexAuthorizeUrl returns null, the safe call skips openExternalLink and the
            // connect tap has no visible effect.
            BackupCard(
                state = backupState,
                onConnect = { backupVm.yandexAuthorizeUrl()?.let { openExternalLink(context, it) } },
                onBackup = backupVm::backupNow,
                onRestore = backupVm::restoreNow
            )

            // The column already puts 12 dp between its children, so this 16 dp spacer makes a 12
            // + 16 + 12 = 40 dp gap between the backup card and the news button.
            Spacer(modifier = Modifier.height(16.dp))

            // This opens a fixed external news channel through the shared link helper. It touches
            // no view model.
            OutlinedButton(
                onClick = { openExternalLink(context, "https://channel.example/news") },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Новости приложения в MAX")
            }

            // The tap only raises the confirmation flag; no account data is touched here.
            TextButton(
                onClick = { showLogoutDialog = true }
            ) {
                Text("Выйти из аккаунта")
            }
        }
    }

    // Every path closes the dialog by clearing the flag. Only the confirm button then calls
    // onLogout, after the flag is already false, so the dialog does not linger if the caller
    // navigates away.
    if (showLogoutDialog) {
        AlertDialog(
            onDismissRequest = { showLogoutDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showLogoutDialog = false
                        onLogout()
                    }
                ) {
                    Text("Выйти", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                TextButton(onClick = { showLogoutDialog = false }) {
                    Text("Отмена")
                }
            },
            title = { Text("Выйти из аккаунта?") },
            text = {
                Text("Все данные на этом устройстве будут удалены. " +
                        "Для входа вам понадобится код входа в MAX.")
            }
        )
    }

    // The notice appears whenever removeMessage holds text and keeps no local flag. Both the
    // outside tap and the button call clearRemoveMessage, and the dialog stays until the flow
    // emits null.
    removeMessage?.let { msg ->
        AlertDialog(
            onDismissRequest = profileViewModel::clearRemoveMessage,
            confirmButton = {
                TextButton(onClick = profileViewModel::clearRemoveMessage) { Text("Понятно") }
            },
            title = { Text("Участник удалён") },
            text = { Text(msg) }
        )
    }
}

/**
 * Lists family members with role tags and offers removal behind a confirmation dialog. Only the
 * selected user is kept here, and the actual removal is reported upward by id through
 * onRemoveMember.
 */
@Composable
private fun FamilyMembersCard(
    members: List<User>,
    currentUserId: String,
    creatorId: String?,
    isOrganizer: Boolean,
    onRemoveMember: (String) -> Unit
) {
    // This holds the member picked for removal, and a non-null value shows the dialog. Only one
    // member can be pending at a time; picking another replaces the first.
    var memberToRemove by remember { mutableStateOf<User?>(null) }

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        )
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.Default.Group,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = "Семья",
                    style = MaterialTheme.typography.titleMedium
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            // An empty list shows a hint instead of rows, so the card never renders with an empty
            // body.
            if (members.isEmpty()) {
                Text(
                    text = "Участники появятся после синхронизации",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            } else {
                // The creator check comes first. If the current user is also the creator, for
                // example both ids are "a", the row shows " (создатель)" rather than " (вы)".
                // Everyone else gets no suffix.
                members.forEach { m ->
                    val suffix = when {
                        m.id == creatorId -> " (создатель)"
                        m.id == currentUserId -> " (вы)"
                        else -> ""
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) lets the name take the free width, which pushes any delete
                        // icon to the right edge. The current user and the creator are drawn in
                        // the muted color.
                        Text(
                            text = m.displayName + suffix,
                            modifier = Modifier.weight(1f),
                            color = if (m.id == currentUserId || m.id == creatorId)
                                MaterialTheme.colorScheme.onSurfaceVariant
                            else MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        // The delete icon needs all three conditions. For example, an organizer
                        // who sees themselves, the creator and one other member gets exactly one
                        // icon. When creatorId is null, only the self check excludes anyone.
                        if (isOrganizer && m.id != currentUserId && m.id != creatorId) {
                            IconButton(onClick = { memberToRemove = m }) {
                                Icon(Icons.Default.Delete, contentDescription = "Удалить",
                                    tint = MaterialTheme.colorScheme.error)
                            }
                        }
                    }
                }
            }
        }
    }

    // Confirming calls onRemoveMember with the stored id and then clears the selection. Cancel and
    // an outside tap only clear it, so nothing is removed.
    memberToRemove?.let { target ->
        AlertDialog(
            onDismissRequest = { memberToRemove = null },
            confirmButton = {
                TextButton(onClick = {
                    onRemoveMember(target.id)
                    memberToRemove = null
                }) { Text("Удалить", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = {
                TextButton(onClick = { memberToRemove = null }) { Text("Отмена") }
            },
            title = { Text("Удалить участника?") },
            text = {
                Text(
                    "${target.displayName} потеряет доступ к семье. Его записи останутся, " +
                            "удалить их сможет организатор. Он сможет создать новую семью " +
                            "или присоединиться по коду."
                )
            }
        )
    }
}

/**
 * Shows the family sync status, the family short code with a copy action, a manual sync button and
 * the last message. All of these come from the FamilySyncUiState it receives.
 */
@Composable
private fun SyncCard(
    state: FamilySyncViewModel.FamilySyncUiState,
    onSyncClick: () -> Unit
) {
    // The clipboard manager is read during composition, because composition locals cannot be read
    // inside the click lambda.
    val clipboard = LocalClipboardManager.current
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        )
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            CardHeader(
                Icons.Default.Group,
                "Синхронизация семьи",
                subtitle = when {
                    // The count adds one for this device. With peersCount 2, the text reports 3
                    // snapshot participants.
                    state.isSyncEnabled -> "Обмен включён: участников снимков — ${state.peersCount + 1}"
                    // The conditions are checked in order. When sync is enabled, the count text
                    // wins, and the no-family hint shows only when sync is off.
                    !state.hasFamily -> "Создайте или выберите семью, чтобы включить обмен"
                    else -> "Снимки шифруются семейным ключом и хранятся на нашем сервере"
                }
            )

            // The bar has no progress value, so it runs as an indeterminate animation for as long
            // as isBusy stays true.
            if (state.isBusy) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }


            // The code row is shown only when shortCode is non-null. Extra letter spacing makes
            // the code easier to read aloud or retype.
            state.shortCode?.let { code ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text("Код семьи:", style = MaterialTheme.typography.bodySmall)
                        Text(
                            text = code,
                            style = MaterialTheme.typography.titleLarge,
                            letterSpacing = 4.sp
                        )
                    }

                    // The code is copied as a plain AnnotatedString with no styling, exactly as
                    // displayed.
                    TextButton(
                        onClick = {
                            clipboard.setText(
                                AnnotatedString(code)
                            )
                        }
                    ) {
                        Icon(Icons.Default.ContentCopy, null, modifier = Modifier.size(16.dp))
                        Spacer(modifier = Modifier.width(4.dp))
                        Text("Скопировать код")
                    }
                }
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {

                // Both flags must be true. A family that exists but has sync off still gets a
                // disabled button.
                Button(
                    onClick = onSyncClick,
                    enabled = state.canAct && state.isSyncEnabled
                ) {
                    Text("Синхронизировать")
                }
            }

            // A message is shown in the error color when isError is set; otherwise it uses the
            // muted color.
            state.message?.let { message ->
                Text(
                    text = message,
                    color = if (state.isError) MaterialTheme.colorScheme.error
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/** A card's header: its icon, its title and a muted line under the title. */
@Composable
private fun CardHeader(icon: ImageVector, title: String, subtitle: String) {
    // The text column takes weight 1f, so a long subtitle wraps within the card instead of
    // widening the row.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            icon, null,
            modifier = Modifier.size(32.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        Spacer(modifier = Modifier.width(16.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                title,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * Shows the installed version and one action area chosen by the update stage. Downloading shows
 * progress, ReadyToInstall offers install or a recheck, and every other stage shares a single
 * button.
 */
@Composable
private fun AppUpdateCard(
    state: AppUpdateUiState,
    onCheck: () -> Unit,
    onDownloadAndInstall: () -> Unit,
    onInstall: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        )
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                text = "Обновление приложения",
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = "Версия приложения: ${state.currentVersionLabel}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )

            // Binding the stage to s lets each branch smart-cast it and read fields such as
            // percent or info.
            when (val s = state.stage) {
                is AppUpdateStage.Downloading -> {
                    // percent is on a 0 to 100 scale and the indicator wants 0 to 1, so 45 becomes
                    // 0.45. The lambda form reads the value at draw time.
                    LinearProgressIndicator(
                        progress = { s.percent / 100f },
                        modifier = Modifier.fillMaxWidth()
                    )
                    Text(
                        text = "Скачивание… ${s.percent}%",
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                is AppUpdateStage.ReadyToInstall -> {
                    // The label takes the version name from the ready stage's info.
                    Button(
                        onClick = onInstall,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text("Обновить до v${s.info.versionName}")
                    }
                    TextButton(onClick = onCheck) { Text("Проверить ещё раз") }
                }
                else -> {
                    // This branch covers Checking, Available, Failed and any other stage. While
                    // checking, the button is disabled; for Available it downloads; otherwise it
                    // starts a new check.
                    val fetching = s == AppUpdateStage.Checking
                    Button(
                        onClick = if (s is AppUpdateStage.Available) onDownloadAndInstall else onCheck,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !fetching
                    ) {
                        Text(
                            when {
                                // The label follows the same order as the click action, so
                                // Available always pairs "Скачать и обновить" with
                                // onDownloadAndInstall.
                                s == AppUpdateStage.Checking -> "Проверка…"
                                s is AppUpdateStage.Available -> "Скачать и обновить"
                                else -> "Проверить обновления"
                            }
                        )
                    }
                }
            }

            // Blank or null messages are dropped. The color follows the stage: error for Failed,
            // primary for Available, muted otherwise.
            state.message?.takeIf { it.isNotBlank() }?.let { msg ->
                Text(
                    text = msg,
                    color = when (state.stage) {
                        is AppUpdateStage.Failed -> MaterialTheme.colorScheme.error
                        is AppUpdateStage.Available -> MaterialTheme.colorScheme.primary
                        else -> MaterialTheme.colorScheme.onSurfaceVariant
                    },
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/**
 * Family backup on Yandex Disk: connect (or connect again after the Disk refused the token), back
 * up now, restore, and the time of the last backup.
 */
@Composable
private fun BackupCard(
    state: BackupViewModel.BackupUiState,
    onConnect: () -> Unit,
    onBackup: () -> Unit,
    onRestore: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        )
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The conditions are checked in order. A disconnected Disk wins even when a backup
            // time is stored, a positive time is formatted as the last copy, and 0 means connected
            // with no copies yet.
            CardHeader(
                Icons.Default.Backup,
                "Резервная копия",
                subtitle = when {
                    !state.isDiskConnected -> "Подключите Яндекс.Диск, чтобы хранить копию данных семьи"
                    state.lastBackupTime > 0L -> "Последняя копия: ${DateUtils.formatDateTime(state.lastBackupTime)}"
                    else -> "Яндекс.Диск подключён, копий ещё нет"
                }
            )

            // This indeterminate bar runs for as long as the backup state reports a running
            // operation.
            if (state.isBusy) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }

            if (!state.isDiskConnected) {
                // A stored backup time means the Disk was connected before, so the token was dropped.
                Button(
                    onClick = onConnect,
                    enabled = !state.isBusy
                ) {
                    // For example, a lastBackupTime of 0 shows the first-time connect label, and
                    // any positive time shows the reconnect label.
                    Text(if (state.lastBackupTime > 0L) "Подключить снова" else "Подключить Яндекс.Диск")
                }
            } else {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Backup and restore are both gated on canAct, while the connect button above
                    // checks only isBusy.
                    Button(onClick = onBackup, enabled = state.canAct) {
                        Text("Создать копию")
                    }
                    OutlinedButton(onClick = onRestore, enabled = state.canAct) {
                        Text("Восстановить")
                    }
                }
            }

            // Status and error text share one line, and isError alone decides whether it uses the
            // error color.
            state.message?.let { message ->
                Text(
                    text = message,
                    color = if (state.isError) MaterialTheme.colorScheme.error
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
