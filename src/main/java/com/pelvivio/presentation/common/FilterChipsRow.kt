/*
 * Builds a horizontally scrolling row of filter chips from two kinds of input: mutually exclusive
 * options keyed by string, and independent on/off toggles described by FilterToggle.
 * FilterChipsRow hands both lists to the private FilterRowChip, which gives every chip the same
 * shape and colours and differs only in whether a check mark may appear. The row holds no filter
 * state; the selected key and toggle flags come from the caller and change only through the
 * callbacks.
 */
package com.pelvivio.presentation.common

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Чип-переключатель фильтра: [active] — включён ли, [onClick] — что сделать по нажатию
 * (обычно инвертировать флаг или открыть выбор).
 */
data class FilterToggle(
    val active: Boolean,
    val onClick: () -> Unit,
    val label: String,
)

/**
 * Горизонтальный ряд фильтров: сначала чипы-варианты [options] (ключ to подпись, выбран один —
 * [selected], по нажатию [onSelect] получает ключ), затем независимые переключатели [toggleChips].
 */
@Composable
fun FilterChipsRow(
    options: List<Pair<String, String>>,
    selected: String,
    onSelect: (String) -> Unit,
    toggleChips: List<FilterToggle> = emptyList(),
    modifier: Modifier = Modifier,
) {
    /**
     * The scroll state is remembered here, so each row keeps its own scroll offset across
     * recompositions.
     */
    ScrollHintRow(rememberScrollState(), modifier) {
        // An option counts as chosen when its key equals selected; with options [all to «Все»,
        // mine to «Мои»] and selected = mine only the second chip is highlighted, and a selected
        // value that matches no key highlights none.
        options.forEach { (key, label) ->
            FilterRowChip(label = label, selected = key == selected, showCheck = false) { onSelect(key) }
        }
        toggleChips.forEach { toggle ->
            FilterRowChip(label = toggle.label, selected = toggle.active, showCheck = true, onClick = toggle.onClick)
        }
    }
}

/**
 * The check icon appears only for toggle chips that are on; option chips show their selection by
 * colour alone.
 */
@Composable
private fun FilterRowChip(label: String, selected: Boolean, showCheck: Boolean, onClick: () -> Unit) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = {
            Text(label, fontSize = 11.5.sp, fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium, maxLines = 1)
        },
        leadingIcon = if (showCheck && selected) {
            { Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.size(14.dp)) }
        } else null,
        shape = RoundedCornerShape(10.dp),
        colors = FilterChipDefaults.filterChipColors(
            containerColor = MaterialTheme.colorScheme.surface,
            labelColor = MaterialTheme.colorScheme.onSurfaceVariant,
            selectedContainerColor = MaterialTheme.colorScheme.primaryContainer,
            selectedLabelColor = MaterialTheme.colorScheme.onPrimaryContainer,
            selectedLeadingIconColor = MaterialTheme.colorScheme.onPrimaryContainer,
        ),
    )
}
