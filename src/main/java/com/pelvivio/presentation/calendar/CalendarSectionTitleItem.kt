package com.pelvivio.presentation.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Lazy list item that shows the title of one calendar section.
 */
internal class CalendarSectionTitleItem(
    private val section: CalendarSectionUi,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        `$this$item`: LazyItemScope,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        sourceInformation(`$composer`, "C300@12473L27:CalendarScreen.kt#krhjig")
        // Skips when the $changed bits masked by 17 equal 16 and the composer is skipping. The
        // section itself is fixed for this instance.
        if (`$changed` and 17 == 16 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -492237751,
                    `$changed`,
                    -1,
                    "com.pelvivio.presentation.calendar.CalendarContent.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CalendarScreen.kt:300)"
                )
            }
            SectionTitle(section.title, `$composer`, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
