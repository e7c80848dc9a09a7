package com.pelvivio.presentation.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.pelvivio.data.local.entity.Event
import kotlin.jvm.internal.Lambda

/**
 * Per-index content for the event list. The card's click reports the Event wrapped by the EventUi
 * at that index.
 */
class EventItemContent(
    private val items: List<EventUi>,
    private val onClick: (Event) -> Unit,
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        `$this$items`: LazyItemScope,
        index: Int,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        sourceInformation(`$composer`, "C152@7074L22:LazyDsl.kt#428nma")
        var `$changed` = `$changed`
        // If the caller left the scope bits unset, they are filled from the composer: 4 means
        // changed, 2 means unchanged.
        if (`$changed` and 6 == 0) {
            `$changed` = `$changed` or if (`$composer`.changed(`$this$items`)) 4 else 2
        }
        // Same for the index: 32 means changed, 16 means unchanged.
        if (`$changed` and 48 == 0) {
            `$changed` = `$changed` or if (`$composer`.changed(index)) 32 else 16
        }
        // Skips only when the bits masked by 147 equal 146, which includes the unchanged markers 2
        // and 16, and the composer is skipping.
        if (`$changed` and 147 != 146 || !`$composer`.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, `$changed`, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            }
            val item = items[index]
            `$composer`.startReplaceGroup(-732626369)
            sourceInformation(`$composer`, "C*305@12672L23,303@12598L115:CalendarScreen.kt#krhjig")
            `$composer`.startReplaceGroup(807653160)
            sourceInformation(`$composer`, "CC(remember):CalendarScreen.kt#9igjgp")
            // Keyed on onClick and the item instance, so the click never reports the event of an
            // item that was at this index earlier.
            val keysChanged = `$composer`.changed(onClick) or `$composer`.changedInstance(item)
            var remembered = `$composer`.rememberedValue()
            if (keysChanged || remembered === Composer.Empty) {
                val value = { onClick(item.event) }
                remembered = value
                `$composer`.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onItemClick = remembered as () -> Unit
            `$composer`.endReplaceGroup()
            EventCard(item, onItemClick, `$composer`, 0)
            `$composer`.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    }
}
