/*
 * Shows one event as a read-only row inside an outlined card. The row has a fixed time column, the
 * title with an optional location under it, and then optional repeat and lock icons. Every value
 * is read straight from the Event passed in. The card has no click handler and no state.
 */
package com.pelvivio.presentation.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.pelvivio.data.local.entity.Event
import com.pelvivio.presentation.theme.lineSoftColor

/** Карточка события на главном экране: время, название, место. Только для чтения. */
@Composable
fun EventCard(event: Event) {
    // The card is bordered with the theme's soft line colour and has no elevation set here.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(13.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, lineSoftColor()),
    ) {
        // Vertical centring keeps the one-line time and the icons level with a title that may wrap
        // onto two lines.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // An event without a time (or an all-day one) shows "Весь день" in the time column.
            Text(
                text = event.time?.takeIf { it.isNotBlank() && !event.isAllDay } ?: "Весь день",
                modifier = Modifier.width(64.dp),
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.primary,
            )
            // weight(1f) gives the text column whatever width is left after the 64dp time column
            // and the icons. Long titles then ellipsize instead of pushing the icons off the row.
            Column(Modifier.weight(1f)) {
                Text(
                    event.title, maxLines = 2, overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Medium,
                )
                // A null or blank location drops the second line, so the title is then centred on
                // its own.
                if (!event.location.isNullOrBlank()) {
                    Text(
                        event.location, maxLines = 1, overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // The repeat and lock icons are independent, so both may show. When both do, repeat
            // comes first, and each is preceded by its own 4dp spacer.
            if (event.isRecurring) {
                Spacer(Modifier.width(4.dp))
                Icon(
                    Icons.Default.Repeat, contentDescription = "Повторяется",
                    modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            if (event.isPersonal) {
                Spacer(Modifier.width(4.dp))
                Icon(
                    Icons.Default.Lock, contentDescription = "Личное",
                    modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
