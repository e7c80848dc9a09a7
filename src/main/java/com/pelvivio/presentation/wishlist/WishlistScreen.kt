/*
 * Builds the wishlist tab from the view model's state and owns the open or closed state of every
 * sheet and dialog it shows. Each dialog has a remembered target, and WishlistScreenBody receives
 * three of them so that its rows can open dialogs by setting them. Each dialog calls the matching
 * view model method and then clears its target. A lifecycle observer starts background refresh on
 * resume and stops it on pause, and whether any dialog is open is pushed to the view model.
 * ShareGroupDialog collects a family code and hands it to addGuestFamily.
 */
package com.pelvivio.presentation.wishlist

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreateNewFolder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.setValue
import androidx.compose.runtime.getValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.pelvivio.presentation.common.ErrorDialog
import com.pelvivio.presentation.common.AppExtendedFab
import com.pelvivio.presentation.common.UndoSnackbarEffect

/**
 * Вкладка «Вишлист»: свои вишлисты и вишлисты, которыми поделились другие семьи.
 * [showBack] показывает кнопку «Назад», которая вызывает [onBack].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WishlistScreen(
    onBack: () -> Unit,
    showBack: Boolean,
    viewModel: WishlistViewModel = hiltViewModel(),
) {
    // Kept as the State holder rather than a delegated value, so WishlistScreenBody receives the
    // holder and reads the latest state itself.
    val uiState = viewModel.uiState.collectAsState()
    val undoEntry by viewModel.undoEntry.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // Targets of the open dialogs; null means the dialog is closed.
    val editGroupId = remember { mutableStateOf<String?>(null) }
    // Holds a whole GroupUi snapshot, so the share dialog shows the name and guest list as they
    // were when it opened; editGroupId, by contrast, is looked up again on every recomposition.
    val shareGroup = remember { mutableStateOf<GroupUi?>(null) }
    // The wish shown in the edit sheet; on confirm the stored item is fetched again by its id
    // before it is updated.
    val editingWish = remember { mutableStateOf<WishUi?>(null) }
    var showAddSheet by remember { mutableStateOf(false) }
    var showNewGroup by remember { mutableStateOf(false) }

    // Shared groups are refreshed in the background only while the screen is resumed.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner and the view model, so a change in either removes this registration and
    // adds a fresh observer.
    DisposableEffect(lifecycleOwner, viewModel) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // An observer added to an owner that is already resumed also receives ON_RESUME,
                // so refresh starts on first composition as well.
                Lifecycle.Event.ON_RESUME -> viewModel.startAutoRefresh()
                Lifecycle.Event.ON_PAUSE -> viewModel.stopAutoRefresh()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The block must end with a DisposableEffectResult; this one is given the owner and the
        // observer that was just added.
        WishlistLifecycleDisposable(lifecycleOwner, observer, viewModel)
    }

    // The background refresh skips its ticks while any dialog or sheet is open.
    val dialogOpen = showAddSheet || showNewGroup || editGroupId.value != null ||
        shareGroup.value != null || editingWish.value != null
    // Keyed on the Boolean, so the effect reruns only when it flips: opening a second dialog over
    // the first does not call setDialogOpen again.
    LaunchedEffect(dialogOpen) { viewModel.setDialogOpen(dialogOpen) }

    // Shows the snackbar for the current undo entry, with undo and clearUndo as its two outcomes.
    UndoSnackbarEffect(snackbarHostState, undoEntry, { viewModel.undo() }, { viewModel.clearUndo() })

    // WishlistScreenBody returns a function of the scaffold padding, which the content slot calls
    // at once.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Вишлист", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold) },
                navigationIcon = wishlistBackButtonContent(showBack, onBack),
                actions = {
                    IconButton(onClick = { showNewGroup = true }) {
                        Icon(Icons.Default.CreateNewFolder, contentDescription = "Новый вишлист")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            // Archived groups take no new wishes.
            if (!uiState.value.showArchived) AppExtendedFab(onClick = { showAddSheet = true })
        },
        content = { padding -> WishlistScreenBody(viewModel, uiState, editGroupId, shareGroup, editingWish)(padding) },
    )

    // Wishes go only into the family's own active groups.
    val ownGroups = uiState.value.groups.filter { it.canManage && !it.isArchived }

    // The add sheet and the edit sheet share WishSheet and the same ownGroups list; only the edit
    // sheet gets a wish and a delete action.
    if (showAddSheet) {
        WishSheet(
            groups = ownGroups,
            onDismiss = { showAddSheet = false },
            onConfirm = { title, description, groupId ->
                viewModel.addWish(title, description, groupId)
                showAddSheet = false
            },
        )
    }

    // If localItemById finds no item, for example one deleted meanwhile, the update is skipped
    // without a message, but the sheet still closes.
    editingWish.value?.let { wish ->
        WishSheet(
            groups = ownGroups,
            ui = wish,
            onDelete = {
                viewModel.deleteWish(wish.id)
                editingWish.value = null
            },
            onDismiss = { editingWish.value = null },
            onConfirm = { title, description, groupId ->
                viewModel.localItemById(wish.id)?.let { viewModel.updateWish(it, title, description, groupId) }
                editingWish.value = null
            },
        )
    }

    // A null code makes createGroupWithShare only insert the group; a name that is empty after
    // trimming is reported as an error instead.
    if (showNewGroup) {
        GroupEditDialog(
            existing = null,
            onDismiss = { showNewGroup = false },
            onConfirm = { name ->
                viewModel.createGroupWithShare(name, null)
                showNewGroup = false
            },
        )
    }

    // The lookup also requires canManage, so an id of a group shared by another family never opens
    // the edit dialog.
    editGroupId.value?.let { groupId ->
        val group = uiState.value.groups.find { it.id == groupId && it.canManage }
        // The target is cleared inside an effect rather than directly, so composition does not
        // write the state it has just read.
        if (group == null) {
            // The group left the list (deleted, or hidden by the archive switch): close the dialog.
            LaunchedEffect(groupId) { editGroupId.value = null }
        } else {
            // Renaming passes the current sharedWith back unchanged, so the existing guests keep
            // access. Archiving and deleting close the dialog, while publishing and revoking a
            // guest leave it open. onArchive is null for an archived group, so the dialog gets no
            // archive action.
            GroupEditDialog(
                existing = group,
                onDismiss = { editGroupId.value = null },
                onConfirm = { name ->
                    viewModel.saveGroup(group.id, name, group.sharedWith)
                    editGroupId.value = null
                },
                onPublish = { viewModel.publishGroup(group.id) },
                onRevokeGuest = { viewModel.removeGuestFamily(group.id, it.code) },
                onArchive = if (group.isArchived) null else {
                    {
                        viewModel.archiveGroup(group.id)
                        editGroupId.value = null
                    }
                },
                onDelete = {
                    viewModel.deleteGroup(group.id)
                    editGroupId.value = null
                },
            )
        }
    }

    // The dialog closes as soon as a code is sent; a failure comes back later through
    // uiState.error.
    shareGroup.value?.let { group ->
        ShareGroupDialog(
            group = group,
            onDismiss = { shareGroup.value = null },
            onShare = { code ->
                viewModel.addGuestFamily(group.id, code)
                shareGroup.value = null
            },
        )
    }

    // Shows the current error, if any, and clears it through the view model when dismissed.
    ErrorDialog(uiState.value.error, viewModel::clearError)
}

/** Доступ к вишлисту для другой семьи по её шестизначному коду (3 буквы и 3 цифры). */
@Composable
private fun ShareGroupDialog(
    group: GroupUi,
    onDismiss: () -> Unit,
    onShare: (code: String) -> Unit,
) {
    // Remembered inside the dialog, so the field starts empty each time the dialog enters
    // composition.
    var code by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Поделиться «${group.name}»") },
        text = {
            Column {
                Text(
                    text = "Введите код семьи, которой откроется этот вишлист. Код есть у неё в «Профиле».",
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.height(12.dp))
                // Input is trimmed, upper-cased and cut to 6 characters, so " abc1234" becomes
                // "ABC123". Here only the length gates the confirm button.
                OutlinedTextField(
                    value = code,
                    onValueChange = { code = it.trim().uppercase().take(6) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Код семьи") },
                    placeholder = { Text("ABC123") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                )
                // Lists the families that already have access; the line is left out when there are
                // none.
                if (group.sharedWith.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = "Уже есть доступ: " + group.sharedWith.joinToString(", ") { it.name },
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onShare(code) }, enabled = code.length == 6) { Text("Поделиться") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Отмена") }
        },
    )
}
