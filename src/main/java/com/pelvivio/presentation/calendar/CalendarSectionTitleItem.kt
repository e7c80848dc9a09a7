package com.pelvivio.presentation.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Lazy list item that shows the title of one calendar section.
 */
internal class CalendarSectionTitleItem(
    private val section: CalendarSectionUi,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // The section itself is fixed for this instance.
        SectionTitle(section.title)
    }
}
