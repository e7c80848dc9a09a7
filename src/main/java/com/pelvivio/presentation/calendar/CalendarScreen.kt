/*
 * Builds the calendar screen around CalendarViewModel. The view model's flows are collected as
 * state. A Scaffold holds the top bar with the view-mode action, the floating add button and the
 * body. The add, edit and participant dialogs are drawn after the Scaffold, each shown by its own
 * local flag. Every change the user confirms goes back through a view model call such as addEvent,
 * updateEvent, deleteEvent or setParticipants, and the new uiState then recomposes the screen.
 * CalendarContent lays out the list view as a filter row followed by sections, and EventCard with
 * EventCardLine draws each event.
 */
package com.pelvivio.presentation.calendar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.setValue
import androidx.compose.runtime.getValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.pelvivio.presentation.common.ErrorDialog
import com.pelvivio.presentation.common.EmptyState
import com.pelvivio.data.local.entity.Event
import com.pelvivio.presentation.common.AppExtendedFab
import com.pelvivio.presentation.common.MemberPickerSheet
import com.pelvivio.presentation.common.UndoSnackbarEffect
import com.pelvivio.presentation.home.EventEditDialog
import com.pelvivio.presentation.home.recurrenceLabel
import com.pelvivio.util.DateUtils

/**
 * The view model comes from Hilt by default, and a caller can pass its own. Local flags decide
 * which dialog is open: showAddDialog for a new event, a non-null editingEvent for editing, and
 * showParticipantPicker for the filter sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CalendarScreen(
    vm: CalendarViewModel = hiltViewModel(),
) {
    // These are StateFlows, since collectAsState without an initial value needs one. They are read
    // through delegation, so each new value recomposes the screen.
    val uiState by vm.uiState.collectAsState()
    val members by vm.members.collectAsState()
    val undoEntry by vm.undoEntry.collectAsState()
    // Read on each composition. It is the default participant in both dialogs and decides who gets
    // a delete button.
    val currentUserId = vm.currentUserId
    // One SnackbarHostState kept across recompositions and shared by UndoSnackbarEffect and the
    // Scaffold's SnackbarHost.
    val snackbarHostState = remember { SnackbarHostState() }
    // The view mode is saveable, so the month view survives configuration changes; the dialog
    // flags and the edited event use plain remember.
    val viewMode = rememberSaveable { mutableStateOf(CalendarViewMode.LIST) }
    var showAddDialog by remember { mutableStateOf(false) }
    // Null means no edit dialog. The Event itself is held so the dialog can show it and
    // updateEvent receives the original.
    var editingEvent by remember { mutableStateOf<Event?>(null) }
    var showParticipantPicker by remember { mutableStateOf(false) }

    // Coming back to the app rebuilds the sections, so "today" and "tomorrow" follow the date
    // even when the events themselves did not change.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner: if the owner changes, the old effect is disposed and a new
    // observer is registered.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) vm.refreshSections()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The returned LifecycleObserverDisposable is the effect's result, which Compose disposes
        // when the key changes or CalendarScreen leaves composition.
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    // undoEntry drives the snackbar. Undo calls vm.undo, and a dismissal calls vm.clearUndo.
    UndoSnackbarEffect(
        hostState = snackbarHostState,
        entry = undoEntry,
        onUndo = { vm.undo() },
        onDismiss = { vm.clearUndo() },
    )

    // The body gets the Scaffold's inner padding and the current view mode. Its two callbacks only
    // set the local state read by the dialogs below.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Календарь") },
                actions = { ViewModeTopBarAction(viewMode)(this) },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            AppExtendedFab("Добавить") { showAddDialog = true }
        },
    ) { padding ->
        CalendarScreenBody(
            paddingValues = padding,
            vm = vm,
            uiState = uiState,
            viewMode = viewMode.value,
            onEditEvent = { editingEvent = it },
            onShowParticipantPicker = { showParticipantPicker = true },
        )
    }

    // Confirming adds the event and then closes the dialog; dismissing only closes it.
    if (showAddDialog) {
        EventEditDialog(
            members = members,
            defaultParticipantId = currentUserId,
            onDismiss = { showAddDialog = false },
            onConfirm = { title, dateTime, location, participants, isPersonal, recurrenceRule ->
                vm.addEvent(title, dateTime, location, participants, isPersonal, recurrenceRule)
                showAddDialog = false
            },
        )
    }

    // Only the creator gets a delete button; everyone may edit.
    editingEvent?.let { event ->
        EventEditDialog(
            members = members,
            defaultParticipantId = currentUserId,
            event = event,
            onDelete = if (event.createdBy == currentUserId) {
                {
                    // The edit dialog is closed right after the view model is asked to delete by
                    // id.
                    vm.deleteEvent(event.id)
                    editingEvent = null
                }
            } else {
                null
            },
            onDismiss = { editingEvent = null },
            onConfirm = { title, dateTime, location, participants, isPersonal, recurrenceRule ->
                vm.updateEvent(event, title, dateTime, location, participants, isPersonal, recurrenceRule)
                editingEvent = null
            },
        )
    }

    // onConfirm does not clear showParticipantPicker, so the sheet closes only when it calls
    // onDismiss. The current participantIds preselect it.
    if (showParticipantPicker) {
        // An empty selection switches the participant filter off.
        MemberPickerSheet(
            title = "Участники",
            members = members,
            selectedMemberIds = uiState.filters.participantIds,
            multiSelect = true,
            onDismiss = { showParticipantPicker = false },
            onConfirm = { ids -> vm.setParticipants(ids) },
        )
    }

    // The error lives in uiState, so it stays across recompositions until vm.clearError runs,
    // which ErrorDialog is given to call.
    ErrorDialog(uiState.error, vm::clearError)
}

/**
 * The list view: the filter row, then each section's title and its events. onShowPastChanged gets
 * whether past events are shown, the other callbacks the new value of their own flag.
 */
@Composable
internal fun CalendarContent(
    state: CalendarUiState,
    paddingValues: PaddingValues,
    onShowPastChanged: (Boolean) -> Unit,
    onShowAnniversaries: (Boolean) -> Unit,
    onShowParticipantFilter: () -> Unit,
    onPersonalFilterChanged: (Boolean) -> Unit,
    onEditEvent: (Event) -> Unit,
) {
    // The 96.dp bottom padding keeps the last card clear of the floating button.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues),
        contentPadding = PaddingValues(start = 14.dp, top = 8.dp, end = 14.dp, bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The filter row is always the first item, even with no sections, so a filter that hides
        // everything can still be changed back.
        item(key = "filters") {
            // The chip row reports hidePast, the opposite of this function's flag, so it is
            // inverted: hidePast = true becomes onShowPastChanged(false). CalendarFilterChipsItem
            // returns a content lambda, which is invoked here with the item scope.
            CalendarFilterChipsItem(
                uiState = state,
                onHidePastChanged = { hidePast -> onShowPastChanged(!hidePast) },
                onShowAnniversariesChanged = onShowAnniversaries,
                onOpenParticipantPicker = onShowParticipantFilter,
                onOnlyPersonalChanged = onPersonalFilterChanged,
            )(this)
        }
        // With no sections, a single empty-state item follows the filters instead of any titles.
        if (state.sections.isEmpty()) {
            item(key = "empty") {
                EmptyCalendarState()
            }
        }
        // An event sits in one section only, so its id is a unique key across sections.
        state.sections.forEach { section ->
            item(key = "section_${section.key}") {
                // The builder returns a lambda, which is applied to this item's scope.
                CalendarSectionTitleItem(section)(this)
            }
            // Items are addressed by index into section.events. The key lambda reads the event id
            // at each index, and its cast relies on the list holding EventUi.
            items(
                count = section.events.size,
                key = IndexedItemKey({ (it as EventUi).event.id }, section.events),
                contentType = IndexedItemContentType(DefaultItemKey, section.events),
            ) { index ->
                EventItemContent(section.events, onEditEvent)(this, index)
            }
        }
    }
}

/**
 * Label of the participant filter; with nothing chosen it is just the word, otherwise the count is
 * added.
 */
internal fun participantsFilterLabel(count: Int): String =
    if (count == 0) "Участники" else "Участники: $count"

/** Заголовок секции списка событий. */
@Composable
internal fun SectionTitle(title: String) {
    // titleSmall, SemiBold and the primary colour match the selected day's title in the month
    // view. The top padding adds to the list's 6.dp spacing.
    Text(
        text = title,
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.SemiBold,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(top = 8.dp, bottom = 2.dp),
    )
}

/**
 * Карточка события: название, дата и время ближайшего появления, повтор, место и участники.
 */
@Composable
internal fun EventCard(
    item: EventUi,
    onClick: () -> Unit,
) {
    val event = item.event
    // The whole card takes taps, and what a tap does is left to onClick. The month view passes a
    // lambda that opens the event for editing.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
    ) {
        Column(modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weight gives the title the remaining width, so the lock icon stays at the
                // end. Long titles stop at two lines with an ellipsis.
                Text(
                    text = event.title,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                // The lock marks personal events, and its content description gives screen readers
                // the same meaning.
                if (event.isPersonal) {
                    Icon(
                        imageVector = Icons.Default.Lock,
                        contentDescription = "Личное",
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            Spacer(Modifier.height(2.dp))
            // Uses displayStart rather than the stored date. For a recurring event this can be a
            // computed occurrence, since eventsOnDay sets it per day. It is paired with the
            // event's stored time.
            EventCardLine(Icons.Default.Event, DateUtils.formatEventDateTime(item.displayStart, event.time))
            // A one-time event (the view model's test) shows no label.
            DateUtils.normalizeRule(event.recurrenceRule)?.takeIf { event.isRecurring }
                ?.let { EventCardLine(Icons.Default.Repeat, recurrenceLabel(it)) }
            // A null or blank location draws nothing.
            event.location?.takeIf { it.isNotBlank() }?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Names are joined with commas, so names A and B give «Участники: A, B». An empty list
            // leaves the line out.
            if (item.participantNames.isNotEmpty()) {
                Text(
                    text = "Участники: ${item.participantNames.joinToString(", ")}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * One icon-and-text line of the card. The icon has no content description because the text beside
 * it carries the meaning.
 */
@Composable
private fun EventCardLine(icon: ImageVector, text: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = text,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Shown by CalendarContent when there are no sections. The hint names the floating button's
 * «Добавить» label.
 */
@Composable
private fun EmptyCalendarState() = EmptyState(Icons.Default.Event, "Событий нет", "Нажмите «Добавить», чтобы запланировать событие")
