/*
 * Renders the scrollable form body of an event edit dialog as a callable composable object. Every
 * field reads and writes a MutableState handed in by the caller, so the owning dialog sees each
 * edit at once and keeps all state after this content leaves composition. Title and location are
 * typed directly and the title field carries the caller's focusRequester. Date and time are
 * read-only and only raise the showDatePicker or showTimePicker flag, so the caller must show the
 * pickers and write the results back. Repeat and participant choices are written into
 * recurrenceRule and participants.
 */
package com.pelvivio.presentation.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.pelvivio.data.local.entity.User
import com.pelvivio.util.DateUtils

private class EventEditDialogContent(
    private val focusRequester: FocusRequester,
    private val members: List<User>,
    private val title: MutableState<String>,
    private val selectedDate: MutableState<Long>,
    private val showDatePicker: MutableState<Boolean>,
    private val timeText: MutableState<String>,
    private val showTimePicker: MutableState<Boolean>,
    private val location: MutableState<String>,
    private val isPersonal: MutableState<Boolean>,
    private val repeatExpanded: MutableState<Boolean>,
    private val recurrenceRule: MutableState<String>,
    private val defaultParticipantId: String,
    private val participants: MutableState<List<String>>,
) : @Composable () -> Unit {
    /**
     * The opt-in is required because ExposedDropdownMenuBox is marked as an experimental Material3
     * API.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun invoke() {

        // Vertical scrolling keeps every field reachable when the form is taller than the space
        // the dialog gives it.
        Column(modifier = Modifier.verticalScroll(rememberScrollState())) {

            // ── Название ──────────────────────────────────────────────────────────
            OutlinedTextField(
                value = title.value,
                onValueChange = { title.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester),
                label = { Text("Событие *") },
                placeholder = { Text("Например, Визит к дантисту") },
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                singleLine = true,
            )

            // The date field below shows selectedDate through DateUtils.formatDate and discards
            // typed input, so selectedDate changes only when the caller acts on showDatePicker.
            Spacer(Modifier.height(12.dp))

            // ── Дата ──────────────────────────────────────────────────────────────
            OutlinedTextField(
                value = DateUtils.formatDate(selectedDate.value),
                onValueChange = { },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Дата") },
                readOnly = true,
                trailingIcon = {
                    IconButton(onClick = { showDatePicker.value = true }) {
                        Icon(Icons.Filled.CalendarToday, contentDescription = "Выбрать дату")
                    }
                },
            )

            // The time field shows timeText unparsed and also discards typing, so it changes only
            // when the caller updates timeText after showing the time picker.
            Spacer(Modifier.height(12.dp))

            // ── Время ─────────────────────────────────────────────────────────────
            OutlinedTextField(
                value = timeText.value,
                onValueChange = { },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Время") },
                readOnly = true,
                trailingIcon = {
                    IconButton(onClick = { showTimePicker.value = true }) {
                        Icon(Icons.Filled.AccessTime, contentDescription = "Выбрать время")
                    }
                },
            )

            Spacer(Modifier.height(12.dp))

            // ── Место ─────────────────────────────────────────────────────────────
            OutlinedTextField(
                value = location.value,
                onValueChange = { location.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Место") },
                placeholder = { Text("Например, ул. Ленина, 1") },
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                singleLine = true,
            )

            Spacer(Modifier.height(8.dp))

            // ── Личное ────────────────────────────────────────────────────────────
            CheckboxRow(
                label = "Личное",
                checked = isPersonal.value,
                onCheckedChange = { isPersonal.value = it },
            )

            Spacer(Modifier.height(12.dp))

            // ── Повторение ────────────────────────────────────────────────────────
            ExposedDropdownMenuBox(
                expanded = repeatExpanded.value,
                onExpandedChange = { repeatExpanded.value = it },
            ) {
                // Expansion is toggled by the box through repeatExpanded, and both state holders
                // go to eventRecurrenceMenuItems, which runs inside the box's scope.
                eventRecurrenceMenuItems(recurrenceRule, repeatExpanded)
            }

            Spacer(Modifier.height(8.dp))

            // Участники
            FormSectionLabel("Участники")

            // With no members a notice replaces the checkboxes, and participants is left
            // untouched, so any ids it already holds stay selected.
            if (members.isEmpty()) {
                Text(
                    text = "Список участников недоступен",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                // A member whose id equals defaultParticipantId gets " (вы)" appended; for
                // example, displayName "Team lead" with the matching id shows "Team lead (вы)".
                members.forEach { member ->
                    val label = if (member.id == defaultParticipantId)
                        "${member.displayName} (вы)" else member.displayName
                    // The checked state is recomputed from participants on every recomposition
                    // instead of being stored per row.
                    val checked = member.id in participants.value
                    // The callback is remembered per member but reads participants.value when
                    // clicked, so it always works on the latest list.
                    CheckboxRow(
                        label = label,
                        checked = checked,
                        onCheckedChange = remember(member) {
                            { isChecked ->
                                participants.value = if (isChecked) {
                                    // A checkbox reports true only while the id is absent, so this
                                    // append does not normally add the id twice.
                                    participants.value + member.id
                                } else {
                                    // List minus removes only the first occurrence of the id.
                                    participants.value - member.id
                                }
                            }
                        },
                    )
                }
            }
        }
    }
}
