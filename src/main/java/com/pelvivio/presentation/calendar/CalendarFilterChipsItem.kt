/*
 * Renders the calendar filter bar as one FilterChipsRow with four toggles, each lit from a field
 * of uiState.filters. Three toggles flip a boolean filter by passing its negation to the matching
 * callback. The participants toggle only opens the picker, and its label is built from the number
 * of selected participants. The chip list is empty and chip clicks do nothing, so only the toggles
 * act.
 */
package com.pelvivio.presentation.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.pelvivio.presentation.common.FilterChipsRow
import com.pelvivio.presentation.common.FilterToggle

internal class CalendarFilterChipsItem(
    private val uiState: CalendarUiState,
    private val onHidePastChanged: (Boolean) -> Unit,
    private val onShowAnniversariesChanged: (Boolean) -> Unit,
    private val onOpenParticipantPicker: () -> Unit,
    private val onOnlyPersonalChanged: (Boolean) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        val chips = emptyList<Pair<String, String>>()
        // Remembered with no keys, so the same no-op lambda is reused on every recomposition.
        val onChipClick = remember { { _: String -> } }

        // Keyed on uiState so the lambda negates the current value; with hidePast true a click
        // sends false. If the key were missing, a stale snapshot would send the same value on
        // every click.
        val onHidePastClick = remember(onHidePastChanged, uiState) {
            {
                onHidePastChanged(!uiState.filters.hidePast)
            }
        }

        val onAnniversariesClick = remember(onShowAnniversariesChanged, uiState) {
            {
                onShowAnniversariesChanged(!uiState.filters.showAnniversaries)
            }
        }

        val onOnlyPersonalClick = remember(onOnlyPersonalChanged, uiState) {
            {
                onOnlyPersonalChanged(!uiState.filters.onlyPersonal)
            }
        }

        FilterChipsRow(
            chips,
            "",
            onChipClick,
            listOf(
                FilterToggle(
                    active = uiState.filters.hidePast,
                    onClick = onHidePastClick,
                    label = "Без прошедших"
                ),
                FilterToggle(
                    active = uiState.filters.showAnniversaries,
                    onClick = onAnniversariesClick,
                    label = "Повторяющиеся"
                ),
                FilterToggle(
                    active = uiState.filters.participantIds.isNotEmpty(),
                    onClick = onOpenParticipantPicker,
                    label = participantsFilterLabel(uiState.filters.participantIds.size)
                ),
                FilterToggle(
                    active = uiState.filters.onlyPersonal,
                    onClick = onOnlyPersonalClick,
                    label = "Личное"
                )
            ),
        )
    }
}
