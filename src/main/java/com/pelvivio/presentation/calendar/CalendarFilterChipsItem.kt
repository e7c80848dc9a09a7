package com.pelvivio.presentation.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.pelvivio.presentation.common.FilterChipsRow
import com.pelvivio.presentation.common.FilterToggle

/**
 * Lazy list item content for the calendar filter row. Each toggle negates the current flag in
 * uiState and passes the new value to its callback.
 */
internal class CalendarFilterChipsItem(
    private val uiState: CalendarUiState,
    private val onHidePastChanged: (Boolean) -> Unit,
    private val onShowAnniversariesChanged: (Boolean) -> Unit,
    private val onOpenParticipantPicker: () -> Unit,
    private val onOnlyPersonalChanged: (Boolean) -> Unit,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        `$this$item`: LazyItemScope,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        sourceInformation(`$composer`, "C281@11524L2,283@11621L48,284@11757L66,286@12072L56,278@11411L760:CalendarScreen.kt#krhjig")
        // The body is skipped only when the $changed bits masked by 17 equal 16 and the composer
        // reports skipping. Otherwise the whole row is emitted again.
        if (`$changed` and 17 != 16 || !`$composer`.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -124261019,
                    `$changed`,
                    -1,
                    "com.pelvivio.presentation.calendar.CalendarContent.<anonymous>.<anonymous>.<anonymous> (CalendarScreen.kt:278)"
                )
            }
            val chips = emptyList<Pair<String, String>>()
            // Each remembered lambda sits in its own replace group with a fixed key. This keeps
            // the rememberedValue slots lined up across recompositions.
            `$composer`.startReplaceGroup(1688176788)
            sourceInformation(`$composer`, "CC(remember):CalendarScreen.kt#9igjgp")
            var remembered = `$composer`.rememberedValue()
            if (remembered === Composer.Empty) {
                val value = { _: String -> }
                remembered = value
                `$composer`.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onChipClick = remembered as (String) -> Unit
            `$composer`.endReplaceGroup()

            `$composer`.startReplaceGroup(1688179938)
            sourceInformation(`$composer`, "CC(remember):CalendarScreen.kt#9igjgp")
            // uiState is a key as well as the callback, so a new state instance rebuilds the
            // lambda. Without it, the lambda would keep reading the old filters and send a stale
            // negated value.
            val hidePastKeysChanged = `$composer`.changed(onHidePastChanged) or `$composer`.changedInstance(uiState)
            var hidePastClick = `$composer`.rememberedValue()
            if (hidePastKeysChanged || hidePastClick === Composer.Empty) {
                hidePastClick = {
                    onHidePastChanged(!uiState.filters.hidePast)
                }
                `$composer`.updateRememberedValue(hidePastClick)
            }
            @Suppress("UNCHECKED_CAST")
            val onHidePastClick = hidePastClick as () -> Unit
            `$composer`.endReplaceGroup()

            `$composer`.startReplaceGroup(1688184308)
            sourceInformation(`$composer`, "CC(remember):CalendarScreen.kt#9igjgp")
            // Same keying as the past-events toggle: a new uiState or callback rebuilds the
            // lambda.
            val anniversariesKeysChanged =
                `$composer`.changed(onShowAnniversariesChanged) or `$composer`.changedInstance(uiState)
            var anniversariesClick = `$composer`.rememberedValue()
            if (anniversariesKeysChanged || anniversariesClick === Composer.Empty) {
                anniversariesClick = {
                    onShowAnniversariesChanged(!uiState.filters.showAnniversaries)
                }
                `$composer`.updateRememberedValue(anniversariesClick)
            }
            @Suppress("UNCHECKED_CAST")
            val onAnniversariesClick = anniversariesClick as () -> Unit
            `$composer`.endReplaceGroup()

            `$composer`.startReplaceGroup(1688194378)
            sourceInformation(`$composer`, "CC(remember):CalendarScreen.kt#9igjgp")
            // Same keying again, so the personal toggle always negates the current onlyPersonal
            // value.
            val onlyPersonalKeysChanged =
                `$composer`.changed(onOnlyPersonalChanged) or `$composer`.changedInstance(uiState)
            var onlyPersonalClick = `$composer`.rememberedValue()
            if (onlyPersonalKeysChanged || onlyPersonalClick === Composer.Empty) {
                onlyPersonalClick = {
                    onOnlyPersonalChanged(!uiState.filters.onlyPersonal)
                }
                `$composer`.updateRememberedValue(onlyPersonalClick)
            }
            @Suppress("UNCHECKED_CAST")
            val onOnlyPersonalClick = onlyPersonalClick as () -> Unit
            `$composer`.endReplaceGroup()

            // The participant toggle opens a picker instead of flipping a flag. It is active when
            // at least one participant id is selected, and its label is built from that count,
            // including zero.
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
                `$composer`,
                438,
                0
            )
            // Ends the trace section only when tracing is on, matching the conditional
            // traceEventStart.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    }
}
