/*
 * Draws one selectable option chip in a lazy grid. It looks up the option at the given index and
 * compares its key with the selected key. Every color, plus the label weight, switches on that one
 * boolean. Clicking calls onSelect with the option's key through a SheetWishGridOptionClick. This
 * class holds no selection state, so a chip shows as highlighted only after the caller passes in a
 * new selected value.
 */
package com.pelvivio.presentation.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pelvivio.presentation.theme.lineSoftColor

/**
 * Renders the option at grid index `index` as a tappable chip; it must be a valid index into items.
 */
internal class SheetWishGridItemContent(
    private val items: List<SheetWishOption>,
    private val selected: String?,
    private val onSelect: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // items[index] throws IndexOutOfBoundsException for an index outside 0 until items.size,
        // so the grid's item count must match items.
        val option = items[index]
        // A null selected never equals a String key, so with no selection every chip draws
        // unselected; if two options share a key, both highlight together.
        val areEqual = option.key == selected
        // The same shape instance feeds both clip and border, so the fill and the 1dp outline
        // follow identical 10dp corners.
        val shape = RoundedCornerShape(10.dp)

        // Modifier order matters here: clip comes before background so the fill stays inside the
        // rounded corners, and clickable comes before padding so the padded area is tappable. The
        // click lambda is remembered with onSelect and option as keys, so it is rebuilt only when
        // one of them changes.
        Row(
            modifier =
                Modifier
                    .clip(shape)
                    .background(
                        if (areEqual) {
                            MaterialTheme.colorScheme.primaryContainer
                        } else {
                            MaterialTheme.colorScheme.surfaceVariant
                        },
                    ).border(
                        width = 1.dp,
                        color =
                            if (areEqual) {
                                MaterialTheme.colorScheme.primary
                            } else {
                                MaterialTheme.colorScheme.outline
                            },
                        shape = shape,
                    ).clickable(onClick = remember(onSelect, option) { SheetWishGridOptionClick(onSelect, option) })
                    .padding(horizontal = 9.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Badge holding the icon: a 22dp square with 7dp corners, filled and outlined in
            // primary when selected, otherwise surface with the soft line color.
            Box(
                modifier =
                    Modifier
                        .size(22.dp)
                        .clip(RoundedCornerShape(7.dp))
                        .background(
                            if (areEqual) {
                                MaterialTheme.colorScheme.primary
                            } else {
                                MaterialTheme.colorScheme.surface
                            },
                        ).border(
                            1.dp,
                            if (areEqual) {
                                MaterialTheme.colorScheme.primary
                            } else {
                                lineSoftColor()
                            },
                            shape = RoundedCornerShape(7.dp),
                        ),
                contentAlignment = Alignment.Center,
            ) {
                // A null contentDescription leaves the icon out of accessibility output, so the
                // label text alone describes the chip.
                Icon(
                    imageVector = option.icon,
                    contentDescription = null,
                    modifier = Modifier.size(13.dp),
                    tint =
                        if (areEqual) {
                            MaterialTheme.colorScheme.onPrimary
                        } else {
                            MaterialTheme.colorScheme.onPrimaryContainer
                        },
                )
            }
            Spacer(Modifier.width(7.dp))
            // With maxLines 1 and Ellipsis, a long label is cut off on one line with an ellipsis
            // instead of wrapping.
            Text(
                text = option.label,
                color =
                    if (areEqual) {
                        MaterialTheme.colorScheme.onPrimaryContainer
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
                fontSize = 11.5.sp,
                fontWeight = if (areEqual) FontWeight.SemiBold else FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}
