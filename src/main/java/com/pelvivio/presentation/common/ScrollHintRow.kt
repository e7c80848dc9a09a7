/*
 * Lays out caller-supplied items in a horizontally scrolling row and overlays circular arrow
 * buttons at its ends that page it by a fixed step. The caller owns the ScrollState. The row reads
 * canScrollBackward and canScrollForward from it to decide which arrows appear, and each arrow's
 * click animates a scroll on that same state, so the arrows hide or reappear as the offset
 * changes.
 */
package com.pelvivio.presentation.common

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Горизонтально прокручиваемый ряд элементов с явными индикаторами:
 *  - стрелка слева — только пока можно листать влево;
 *  - стрелка справа — только пока можно листать вправо.
 *
 * Использование: `ScrollHintRow(scrollState) { item1; item2; ... }`.
 */
@Composable
fun ScrollHintRow(
    state: ScrollState,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    // animateScrollBy is a suspend function and click handlers are not, so it runs in a scope tied
    // to this composition and is cancelled when the row leaves it.
    val scope = rememberCoroutineScope()
    // Converts the 140.dp step into the pixels animateScrollBy expects; at density 2.0, for
    // example, one click scrolls 280 px.
    val density = LocalDensity.current

    // Box draws its children in order, so the arrows added after the Row sit on top of its edge
    // items.
    Box(modifier) {
        Row(
            modifier = Modifier.horizontalScroll(state),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            content()
        }

        // At offset 0 this is false, so no left arrow shows until the row has been scrolled.
        if (state.canScrollBackward) {
            ScrollArrow(
                forward = false,
                modifier = Modifier.align(Alignment.CenterStart),
                onClick = { scope.launch { state.animateScrollBy(with(density) { (-140).dp.toPx() }) } },
            )
        }
        // When all content fits the width, both flags are false and neither arrow is shown.
        if (state.canScrollForward) {
            ScrollArrow(
                forward = true,
                modifier = Modifier.align(Alignment.CenterEnd),
                onClick = { scope.launch { state.animateScrollBy(with(density) { 140.dp.toPx() }) } },
            )
        }
    }
}

@Composable
private fun ScrollArrow(forward: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // clickable comes after size, so the tap area is the 24dp circle.
    Box(
        modifier = modifier
            .shadow(4.dp, CircleShape)
            .size(24.dp)
            .background(MaterialTheme.colorScheme.surface, CircleShape)
            .border(1.dp, MaterialTheme.colorScheme.outline, CircleShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = if (forward) Icons.Filled.ChevronRight else Icons.Filled.ChevronLeft,
            contentDescription = "Прокрутить",
            modifier = Modifier.size(13.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
