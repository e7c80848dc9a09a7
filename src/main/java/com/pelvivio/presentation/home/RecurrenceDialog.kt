package com.pelvivio.presentation.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenu
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.pelvivio.util.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Варианты повтора по порядку; null — разовое событие. */
private val RECURRENCE_RULES: List<String?> = listOf(
    null,
    DateUtils.RULE_DAILY,
    DateUtils.RULE_WEEKLY,
    DateUtils.RULE_MONTHLY,
    DateUtils.RULE_YEARLY,
)

/**
 * Label of a rule. With [anchorDate] the weekly, monthly and yearly labels name the day the event
 * repeats on, e.g. "Каждый месяц, 15 числа". Null and unknown rules read as one-time.
 */
internal fun recurrenceLabel(rule: String?, anchorDate: Long? = null): String {
    val ru = Locale("ru")
    val day = anchorDate?.let { Date(it) }
    return when (DateUtils.normalizeRule(rule)) {
        DateUtils.RULE_DAILY -> "Каждый день"
        DateUtils.RULE_WEEKLY ->
            if (day == null) "Каждую неделю" else "Каждую неделю, ${SimpleDateFormat("EEEE", ru).format(day)}"
        DateUtils.RULE_MONTHLY ->
            if (day == null) "Каждый месяц"
            else "Каждый месяц, ${Calendar.getInstance().apply { time = day }.get(Calendar.DAY_OF_MONTH)} числа"
        DateUtils.RULE_YEARLY ->
            if (day == null) "Каждый год" else "Каждый год, ${SimpleDateFormat("d MMMM", ru).format(day)}"
        else -> "Не повторяется"
    }
}

/**
 * Выбор повтора события. [onConfirm] получает правило (daily/weekly/monthly/yearly) или null для
 * разового события; [anchorDate] — дата события, по ней подписаны варианты.
 */
@Composable
fun RecurrenceDialog(
    initialRule: String?,
    anchorDate: Long,
    onDismiss: () -> Unit,
    onConfirm: (String?) -> Unit,
) {
    var selected by remember { mutableStateOf(DateUtils.normalizeRule(initialRule)) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { onConfirm(selected) }) { Text("ОК") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } },
        title = { Text("Повтор") },
        text = {
            Column {
                RECURRENCE_RULES.forEach { rule ->
                    RadioRow(recurrenceLabel(rule, anchorDate), selected == rule) { selected = rule }
                }
            }
        },
    )
}

/**
 * The repeat field and its menu inside an ExposedDropdownMenuBox. [recurrenceRule] holds the rule,
 * "" for a one-time event; picking an item writes it and closes the menu.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExposedDropdownMenuBoxScope.eventRecurrenceMenuItems(
    recurrenceRule: MutableState<String>,
    expanded: MutableState<Boolean>,
) {
    OutlinedTextField(
        value = recurrenceLabel(recurrenceRule.value),
        onValueChange = { },
        modifier = Modifier
            .fillMaxWidth()
            .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable),
        label = { Text("Повтор") },
        readOnly = true,
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value) },
    )
    ExposedDropdownMenu(
        expanded = expanded.value,
        onDismissRequest = { expanded.value = false },
    ) {
        RECURRENCE_RULES.forEach { rule ->
            DropdownMenuItem(
                text = { Text(recurrenceLabel(rule)) },
                onClick = {
                    recurrenceRule.value = rule ?: ""
                    expanded.value = false
                },
            )
        }
    }
}
