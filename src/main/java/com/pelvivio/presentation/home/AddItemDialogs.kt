/*
 * Compose Material 3 dialogs for picking what kind of item to add and for creating or editing
 * tasks, events and shopping items. AddTypeDialog only reports the chosen AddItemType through
 * onSelect and never closes itself. Each edit dialog keeps its form in remembered state, seeded
 * once from the passed entity or from defaults. It focuses the title field shortly after opening
 * and calls onConfirm with trimmed text only while the title is non-blank. EventEditDialog also
 * opens a date picker, EventTimePickerDialog and RecurrenceDialog, each shown while its own
 * boolean flag is set and hidden again by its callbacks. RadioRow, CheckboxRow and
 * FormSectionLabel lay out the options in every form.
 */
package com.pelvivio.presentation.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimeInput
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.pelvivio.data.local.entity.Event
import com.pelvivio.data.local.entity.ShoppingItem
import com.pelvivio.data.local.entity.Task
import com.pelvivio.data.local.entity.User
import com.pelvivio.presentation.calendar.EventDatePickerDialog
import com.pelvivio.presentation.common.EditDialogDismissButtons
import com.pelvivio.util.DateUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Time given to a new event when none is stored, in "HH:mm" form; hourOf falls back to the same
 * hour, 9, when it cannot parse a time.
 */
private const val DEFAULT_EVENT_TIME = "09:00"

/**
 * Has no confirm button: tapping one of the three cards calls onSelect with that type, and only
 * the Отмена button or a tap outside calls onDismiss. Whether the dialog closes after a pick is
 * left to the caller's onSelect.
 */
@Composable
fun AddTypeDialog(onSelect: (AddItemType) -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = { TextButton(onDismiss) { Text("Отмена") } },
        title = { Text("Что добавить?") },
        text = {
            Column {
                DialogOptionRow(
                    title = "Новая задача",
                    subtitle = "Появится в разделе «Задачи»",
                    onClick = { onSelect(AddItemType.TASK) },
                )
                Spacer(Modifier.height(8.dp))
                DialogOptionRow(
                    title = "Новое событие",
                    subtitle = "Появится в разделе «События» (на сегодня)",
                    onClick = { onSelect(AddItemType.EVENT) },
                )
                Spacer(Modifier.height(8.dp))
                DialogOptionRow(
                    title = "Новая покупка",
                    subtitle = "Важные покупки видны на главном экране",
                    onClick = { onSelect(AddItemType.SHOPPING) },
                )
            }
        },
    )
}

/**
 * Serves both for adding (task is null) and for editing. onConfirm receives the trimmed title, one
 * of the priority strings "low", "normal" or "high", the chosen member id and the personal flag.
 */
@Composable
fun TaskEditDialog(
    members: List<User>,
    defaultAssigneeId: String,
    task: Task? = null,
    onDelete: (() -> Unit)? = null,
    onDismiss: () -> Unit,
    onConfirm: (title: String, priority: String, assignedTo: String, isPersonal: Boolean) -> Unit,
) {
    // Fields are seeded only on first composition because remember has no key; if a different task
    // is passed while the dialog stays on screen, the form keeps the old values.
    var title by remember { mutableStateOf(task?.title ?: "") }
    var priority by remember { mutableStateOf(task?.priority ?: "normal") }
    // A stored assignee that is blank, e.g. "", falls back to defaultAssigneeId, so a saved task
    // always goes out with the default assignee rather than an empty one.
    var assignedTo by remember {
        mutableStateOf(task?.assignedTo?.takeIf { it.isNotBlank() } ?: defaultAssigneeId)
    }
    var isPersonal by remember { mutableStateOf(task?.isPersonal ?: false) }

    val titleFocusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // Runs once when the dialog enters composition. The 100 ms wait gives the dialog time to
    // compose the text field the requester is attached to before focus is requested. If no
    // keyboard controller is available, only focus is requested.
    LaunchedEffect(Unit) {
        delay(100)
        titleFocusRequester.requestFocus()
        keyboardController?.show()
    }

    // The confirm button stays disabled while the title is empty or only whitespace, so onConfirm
    // never gets a blank title. Only the title is trimmed; priority and assignee are passed
    // exactly as stored.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onConfirm(title.trim(), priority, assignedTo, isPersonal) },
                enabled = title.isNotBlank(),
            ) {
                // The label depends only on whether a task was passed, not on whether onDelete is
                // set.
                Text(if (task == null) "Добавить" else "Сохранить")
            }
        },
        dismissButton = { EditDialogDismissButtons(task?.title, onDelete, onDismiss) },
        title = { Text(if (task == null) "Новая задача" else "Редактирование задачи") },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                OutlinedTextField(
                    value = title,
                    onValueChange = { title = it },
                    label = { Text("Что сделать?") },
                    placeholder = { Text("Например: подготовить документы") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().focusRequester(titleFocusRequester),
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                )
                Spacer(Modifier.height(8.dp))
                FormSectionLabel("Приоритет")
                // A stored priority other than these three leaves no radio selected and is sent
                // back unchanged unless the user picks one.
                RadioRow("Низкий", priority == "low") { priority = "low" }
                RadioRow("Обычный", priority == "normal") { priority = "normal" }
                RadioRow("Высокий", priority == "high") { priority = "high" }
                Spacer(Modifier.height(8.dp))
                FormSectionLabel("Исполнитель")
                // With no members there is nothing to choose, but assignedTo keeps its seeded
                // value and is still passed to onConfirm.
                if (members.isEmpty()) {
                    Text(
                        text = "Список участников недоступен",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                } else {
                    // If assignedTo matches none of the listed ids, for example a former member,
                    // no radio appears selected until the user taps one.
                    members.forEach { user ->
                        val label = if (user.id == defaultAssigneeId) {
                            "${user.displayName} (вы)"
                        } else {
                            user.displayName
                        }
                        RadioRow(label, assignedTo == user.id) { assignedTo = user.id }
                    }
                }
                Spacer(Modifier.height(8.dp))
                CheckboxRow(isPersonal, "Личное") { isPersonal = it }
            }
        },
    )
}

/**
 * The default date is the start of the current day, computed when the call omits it. The confirmed
 * date and time go out as one millisecond value built from the picked day and the "HH:mm" time.
 */
@Composable
fun EventEditDialog(
    members: List<User>,
    defaultParticipantId: String,
    event: Event? = null,
    date: Long = DateUtils.getStartOfDay(System.currentTimeMillis()),
    onDelete: (() -> Unit)? = null,
    onDismiss: () -> Unit,
    onConfirm: (title: String, dateTime: Long, location: String, participants: List<String>, isPersonal: Boolean, recurrenceRule: String?) -> Unit,
) {
    var title by remember { mutableStateOf(event?.title ?: "") }
    var location by remember { mutableStateOf(event?.location ?: "") }
    // A stored event date wins over the date parameter, which only seeds new events.
    var selectedDate by remember { mutableStateOf(event?.date ?: date) }
    var showDatePicker by remember { mutableStateOf(false) }
    var time by remember { mutableStateOf(event?.time ?: DEFAULT_EVENT_TIME) }
    var showTimePicker by remember { mutableStateOf(false) }
    // An existing event with an empty participant list starts with just defaultParticipantId
    // checked, the same as a new event. The user may still uncheck everyone, and then an empty
    // list is confirmed.
    var participants by remember {
        mutableStateOf(event?.participants?.takeIf { it.isNotEmpty() } ?: listOf(defaultParticipantId))
    }
    var isPersonal by remember { mutableStateOf(event?.isPersonal ?: false) }
    // null means a one-time event.
    var recurrence by remember {
        // A stored rule is carried over only when the event is marked recurring; a rule left on a
        // non-recurring event starts as null and is saved back as null.
        mutableStateOf(
            if (event != null && event.isRecurring) DateUtils.normalizeRule(event.recurrenceRule) else null,
        )
    }
    var showRecurrenceDialog by remember { mutableStateOf(false) }
    val titleFocusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    LaunchedEffect(Unit) {
        delay(100)
        titleFocusRequester.requestFocus()
        keyboardController?.show()
    }

    // Recomputed on every recomposition, so the value captured by the confirm button always
    // reflects the latest date and time picks.
    val chosenDateTimeMillis = DateUtils.combineDateTime(selectedDate, time)

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    onConfirm(
                        title.trim(),
                        chosenDateTimeMillis,
                        location.trim(),
                        participants,
                        isPersonal,
                        recurrence,
                    )
                },
                enabled = title.isNotBlank(),
            ) {
                Text(if (event == null) "Добавить" else "Сохранить")
            }
        },
        dismissButton = { EditDialogDismissButtons(event?.title, onDelete, onDismiss) },
        title = { Text(if (event == null) "Новое событие" else "Редактирование события") },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                OutlinedTextField(
                    value = title,
                    onValueChange = { title = it },
                    label = { Text("Название") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().focusRequester(titleFocusRequester),
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                )
                Spacer(Modifier.height(8.dp))
                FormSectionLabel("Дата и время")
                Row(verticalAlignment = Alignment.CenterVertically) {
                    TextButton(onClick = { showDatePicker = true }) {
                        // Shows selectedDate as day.month.year, e.g. 05.03.2024, with a formatter
                        // created on each recomposition using the device locale.
                        Text(SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date(selectedDate)))
                    }
                    TextButton(onClick = { showTimePicker = true }) {
                        Text(time)
                    }
                }
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = location,
                    onValueChange = { location = it },
                    label = { Text("Место") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(8.dp))
                FormSectionLabel("Повтор")
                TextButton(onClick = { showRecurrenceDialog = true }) {
                    // The button only says whether the event repeats; the rule itself is shown and
                    // edited in RecurrenceDialog.
                    Text(if (recurrence == null) "Не повторяется" else "Повторяется")
                }
                // The current selectedDate is passed as the anchor, so changing the date
                // afterwards does not reopen or adjust the rule. Dismissing keeps the previous
                // rule, and confirming replaces it with whatever rule the dialog returns,
                // including null.
                if (showRecurrenceDialog) {
                    RecurrenceDialog(
                        initialRule = recurrence,
                        anchorDate = selectedDate,
                        onDismiss = { showRecurrenceDialog = false },
                        onConfirm = { rule ->
                            recurrence = rule
                            showRecurrenceDialog = false
                        },
                    )
                }
                Spacer(Modifier.height(8.dp))
                FormSectionLabel("Участники")
                if (members.isEmpty()) {
                    Text(
                        text = "Список участников недоступен",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                } else {
                    members.forEach { user ->
                        val label = if (user.id == defaultParticipantId) {
                            "${user.displayName} (вы)"
                        } else {
                            user.displayName
                        }
                        // The callback gets the new checked state: checking adds the id and
                        // unchecking removes one occurrence of it. Because a box is only checked
                        // when the id is absent, the same id is not added twice.
                        CheckboxRow(user.id in participants, label) { checked ->
                            participants = if (checked) participants + user.id else participants - user.id
                        }
                    }
                }
                Spacer(Modifier.height(8.dp))
                CheckboxRow(isPersonal, "Личное") { isPersonal = it }
            }
        },
    )
    // The pickers are drawn as separate dialogs next to the AlertDialog, not inside it. Both
    // picker callbacks clear the flag, so any answer closes the picker.
    if (showDatePicker) {
        EventDatePickerDialog(
            selectedDate,
            { showDatePicker = false },
            { picked ->
                selectedDate = picked
                showDatePicker = false
            },
        )
    }
    if (showTimePicker) {
        EventTimePickerDialog(
            time = time,
            onDismiss = { showTimePicker = false },
            onTimeSelected = {
                time = it
                showTimePicker = false
            },
        )
    }
}

/**
 * Reads the hour before the colon, e.g. "14:30" gives 14. A null or non-numeric value such as
 * "ab:30" gives 9.
 */
private fun hourOf(time: String?): Int = time?.substringBefore(":")?.toIntOrNull() ?: 9

/**
 * Reads the minutes after the colon, e.g. "14:30" gives 30. A string without a colon such as "14"
 * takes the "0" default and gives 0, and null also gives 0.
 */
private fun minuteOf(time: String?): Int = time?.substringAfter(":", "0")?.toIntOrNull() ?: 0

/** 24-hour time picker for an event. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EventTimePickerDialog(
    time: String?,
    onDismiss: () -> Unit,
    onTimeSelected: (String) -> Unit,
) {
    // The initial hour and minute are read only when the state is first remembered; a later change
    // to time does not move the picker.
    val state = rememberTimePickerState(
        initialHour = hourOf(time),
        initialMinute = minuteOf(time),
        is24Hour = true,
    )
    // Confirm formats the picker's current hour and minute with DateUtils.formatTime and hands
    // back the result. Dismiss passes nothing back, so the caller's time stays as it was.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onTimeSelected(DateUtils.formatTime(state.hour, state.minute)) }) {
                Text("ОК")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } },
        title = { Text("Выберите время") },
        text = {
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                // TimeInput edits hours and minutes as text fields rather than on a clock dial.
                TimeInput(state = state)
            }
        },
    )
}

/**
 * Adds an item when item is null, or edits it otherwise. Quantity is free text and is trimmed like
 * the title. Category is one of "groceries", "household", "pharmacy" or "urgent".
 */
@Composable
fun ShoppingEditDialog(
    item: ShoppingItem? = null,
    onDelete: (() -> Unit)? = null,
    suggestions: List<PurchaseSuggestion> = emptyList(),
    onDismiss: () -> Unit,
    onConfirm: (title: String, category: String, quantity: String, isPersonal: Boolean) -> Unit,
) {
    var title by remember { mutableStateOf(item?.title ?: "") }
    // Set back to true on every title edit and set to false after a suggestion is picked, so the
    // list hides until the user types again.
    var showSuggestions by remember { mutableStateOf(true) }
    // New items default to "groceries"; a stored category outside the four options shows no radio
    // selected and is passed back unchanged unless changed.
    var category by remember { mutableStateOf(item?.category ?: "groceries") }
    var quantity by remember { mutableStateOf(item?.quantity ?: "") }
    var isPersonal by remember { mutableStateOf(item?.isPersonal ?: false) }
    val titleFocusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    LaunchedEffect(Unit) {
        delay(100)
        titleFocusRequester.requestFocus()
        keyboardController?.show()
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onConfirm(title.trim(), category, quantity.trim(), isPersonal) },
                enabled = title.isNotBlank(),
            ) {
                Text(if (item == null) "Добавить" else "Сохранить")
            }
        },
        dismissButton = { EditDialogDismissButtons(item?.title, onDelete, onDismiss) },
        title = { Text(if (item == null) "Новая покупка" else "Редактирование покупки") },
        text = {
            Column {
                OutlinedTextField(
                    value = title,
                    onValueChange = { title = it; showSuggestions = true },
                    label = { Text("Что купить?") },
                    placeholder = { Text("Например: молоко, таблетки, шампунь") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().focusRequester(titleFocusRequester),
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                )
                // Suggestions are offered only for a new purchase, never while editing an existing item.
                val visibleSuggestions = if (item == null && showSuggestions && title.trim().length >= 2) {
                    // For a title of " мо " the query is "мо", which meets the two-character
                    // minimum. Suggestions whose trimmed titles start with it in any case are
                    // kept, titles equal except for case collapse to the first one, and at most
                    // three are shown.
                    val query = title.trim()
                    suggestions
                        .filter { it.title.trim().startsWith(query, ignoreCase = true) }
                        .distinctBy { it.title.lowercase() }
                        .take(3)
                } else {
                    emptyList()
                }
                if (visibleSuggestions.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(4.dp))
                    // Tapping a card copies its title and, only if the suggestion has one, its
                    // quantity; a quantity already typed is kept when the suggestion has none.
                    visibleSuggestions.forEach { suggestion ->
                        Card(
                            onClick = {
                                title = suggestion.title
                                suggestion.quantity?.let { quantity = it }
                                showSuggestions = false
                            },
                            modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
                        ) {
                            // Shows "title — quantity" when a quantity is known and just the title
                            // otherwise.
                            Text(
                                text = suggestion.quantity?.let { "${suggestion.title} — $it" } ?: suggestion.title,
                                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(12.dp))
                OutlinedTextField(
                    value = quantity,
                    onValueChange = { quantity = it },
                    label = { Text("Количество") },
                    placeholder = { Text("Например: 6, 1 л, 2 упаковки") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(modifier = Modifier.height(12.dp))
                FormSectionLabel("Категория")
                // These strings are what onConfirm receives; "urgent" is the category the label
                // describes as shown on the home screen.
                RadioRow("Продукты", category == "groceries") {
                    category = "groceries"
                }
                RadioRow("Хозтовары", category == "household") {
                    category = "household"
                }
                RadioRow("Аптека", category == "pharmacy") {
                    category = "pharmacy"
                }
                RadioRow("Важная (покажется на главном)", category == "urgent") {
                    category = "urgent"
                }
                Spacer(modifier = Modifier.height(8.dp))
                CheckboxRow(isPersonal, "Личное") { isPersonal = it }
            }
        },
    )
}

/**
 * A tappable card with a title and a muted subtitle, used for each choice in AddTypeDialog.
 */
@Composable
private fun DialogOptionRow(title: String, subtitle: String, onClick: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(title, style = MaterialTheme.typography.titleSmall)
            Text(
                text = subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Muted heading placed above each group of options in the forms.
 */
@Composable
fun FormSectionLabel(text: String) {
    Text(
        text = text,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelMedium,
    )
}

/**
 * The whole row handles the tap. The RadioButton gets a null onClick so it adds no click target of
 * its own, and tapping an already selected row just calls onSelect again.
 */
@Composable
fun RadioRow(label: String, selected: Boolean, onSelect: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onSelect),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = selected, onClick = null)
        Text(text = label, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Tapping the row reports the negated state, and tapping the Checkbox itself reports its own new
 * state through the same callback, so both paths give the caller the same value.
 */
@Composable
fun CheckboxRow(checked: Boolean, label: String, onCheckedChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable { onCheckedChange(!checked) },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(checked = checked, onCheckedChange = onCheckedChange)
        Text(text = label, style = MaterialTheme.typography.bodyMedium)
    }
}
