/*
 * Picks what the calendar screen shows from its UI state and view mode: a centered spinner while
 * loading, a month grid under a row of filter toggles, or the list content for every other mode.
 * Filter changes go back to the view model's setters, while the participant filter only opens a
 * picker through a callback. Each toggle reads its current flag from uiState and sends the negated
 * value, so the view model stays the single holder of filter state and recomposition redraws the
 * toggles.
 */
package com.pelvivio.presentation.calendar

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.pelvivio.data.local.entity.Event
import com.pelvivio.presentation.common.FilterChipsRow
import com.pelvivio.presentation.common.FilterToggle

// ── CalendarScreenBody ────────────────────────────────────────────────────────

@Composable
internal fun CalendarScreenBody(
    paddingValues: PaddingValues,
    vm: CalendarViewModel,
    uiState: CalendarUiState,
    viewMode: CalendarViewMode,
    onEditEvent: (Event) -> Unit,
    onShowParticipantPicker: () -> Unit,
) {
    // Loading is checked before the view mode, so neither month nor list content renders until
    // isLoading clears.
    if (uiState.isLoading) {
        Box(
            modifier = Modifier.fillMaxSize().padding(paddingValues),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator()
        }
    } else if (viewMode == CalendarViewMode.MONTH) {
        // A Column lets the filter row take its natural height while the month grid below fills
        // whatever height remains.
        Column(
            modifier = Modifier.fillMaxSize().padding(paddingValues),
        ) {
            // Each toggle flips the flag it read at composition time; with hidePast false, a tap
            // calls setHidePast(true). The participant toggle shows as active when at least one id
            // is selected, and its label comes from participantsFilterLabel with that count, so
            // two selected ids give the label for 2.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 6.dp),
            ) {
                // Month view shows only the toggle filters, no selectable chips
                FilterChipsRow(
                    emptyList<Pair<String, String>>(),
                    "",
                    { },
                    toggleChips = listOf(
                        FilterToggle(
                            active = uiState.filters.hidePast,
                            onClick = { vm.setHidePast(!uiState.filters.hidePast) },
                            label = "Без прошедших",
                        ),
                        FilterToggle(
                            active = uiState.filters.showAnniversaries,
                            onClick = { vm.setShowAnniversaries(!uiState.filters.showAnniversaries) },
                            label = "Повторяющиеся",
                        ),
                        FilterToggle(
                            active = uiState.filters.participantIds.isNotEmpty(),
                            onClick = { onShowParticipantPicker() },
                            label = participantsFilterLabel(uiState.filters.participantIds.size),
                        ),
                        FilterToggle(
                            active = uiState.filters.onlyPersonal,
                            onClick = { vm.setOnlyPersonal(!uiState.filters.onlyPersonal) },
                            label = "Личное",
                        ),
                    ),
                )
            }

            // weight(1f) hands the grid all height left in the Column after the filter row, so the
            // grid neither overflows the screen nor collapses.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
            ) {
                // The grid receives allEvents as is, and edits go out through onEditEvent, the
                // same callback the list content uses.
                CalendarMonthView(
                    events = uiState.allEvents,
                    onEdit = onEditEvent,
                )
            }
        }
    } else {
        // Every view mode other than MONTH lands here. The callee supplies each new filter value;
        // "show past" is the inverse of the view model's hidePast, so it is negated on the way in.
        CalendarContent(
            state                 = uiState,
            paddingValues         = paddingValues,
            onShowPastChanged     = { vm.setHidePast(!it) },
            onShowAnniversaries   = vm::setShowAnniversaries,
            onShowParticipantFilter = onShowParticipantPicker,
            onPersonalFilterChanged = vm::setOnlyPersonal,
            onEditEvent           = onEditEvent,
        )
    }
}
