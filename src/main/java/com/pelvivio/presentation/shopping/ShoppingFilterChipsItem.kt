/*
 * Draws the shopping list's filter controls as two chip rows bound to three MutableState holders
 * owned by the caller. Each chip press writes straight into one of those states, so anything that
 * reads them recomposes with the new filter.
 */
package com.pelvivio.presentation.shopping

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp

import com.pelvivio.presentation.common.FilterChipsRow
import com.pelvivio.presentation.common.FilterToggle

internal class ShoppingFilterChipsItem(
    private val selectedCategoryState: MutableState<String>,
    private val onlyPersonalState: MutableState<Boolean>,
    private val showCompletedState: MutableState<Boolean>,
) {
@Composable
operator fun invoke(
    scope: LazyItemScope,
) {
    // These are delegates over the caller's states, so assigning them updates shared state rather
    // than local variables.
    var selectedCategory by selectedCategoryState
    var onlyPersonal by onlyPersonalState
    var showCompleted by showCompletedState
    Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
        // Category chips are a single choice keyed by id, from "all" to "pharmacy". The "Личное"
        // toggle flips onlyPersonal on its own, independent of the selected category.
        FilterChipsRow(
            options = listOf(
                "all" to "Все", "urgent" to "Важные",
                "groceries" to "Продукты", "household" to "Хозтовары", "pharmacy" to "Аптека"
            ),
            selected = selectedCategory,
            onSelect = { selectedCategory = it },
            toggleChips = listOf(
                FilterToggle(onlyPersonal, { onlyPersonal = !onlyPersonal }, "Личное"),
            ),
        )
        // This row has no options and no selection, so it shows only the toggle that shows or
        // hides completed items.
        FilterChipsRow(
            options = emptyList(), selected = "", onSelect = {},
            toggleChips = listOf(
                FilterToggle(showCompleted, { showCompleted = !showCompleted }, "Выполненные"),
            ),
        )
    }
}
}
