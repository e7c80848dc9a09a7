/*
 * Draws a one-line section header: a small rounded square holding a tinted icon, then the title,
 * then the item count pushed to the far end. The accent flag switches the square's fill and the
 * icon tint together, between the accent pair and the primary container pair.
 */
package com.pelvivio.presentation.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pelvivio.presentation.theme.accentColor
import com.pelvivio.presentation.theme.accentSoftColor

/**
 * Small group header: colored icon mark + title + count.
 * [accent] uses the accent colors instead of the primary container colors.
 */
@Composable
fun GroupHeader(
    icon: ImageVector,
    title: String,
    count: Int,
    accent: Boolean = false
) {
    // Fill and tint come from the same flag, so the square and its icon always use colors from one
    // matching pair.
    val container = if (accent) accentSoftColor() else MaterialTheme.colorScheme.primaryContainer
    val tint = if (accent) accentColor() else MaterialTheme.colorScheme.onPrimaryContainer
    Row(
        modifier = Modifier.padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 22dp square around a 13dp icon leaves 4.5dp of fill on each side, since (22 - 13) / 2
        // = 4.5.
        Box(
            modifier = Modifier.size(22.dp).background(container, RoundedCornerShape(7.dp)),
            contentAlignment = Alignment.Center
        ) {
            // A null description leaves the icon unlabeled for screen readers, because the title
            // text beside it already names the group.
            Icon(icon, null, modifier = Modifier.size(13.dp), tint = tint)
        }
        Spacer(Modifier.width(7.dp))
        Text(
            title,
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // Takes all width left after the mark and title, so the count lines up at the row's end
        // whatever the title's length.
        Spacer(Modifier.weight(1f))
        // The integer is printed as-is, so 12 shows as "12".
        Text(
            "$count",
            style = MaterialTheme.typography.bodySmall.copy(fontSize = 10.5.sp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.SemiBold
        )
    }
}
