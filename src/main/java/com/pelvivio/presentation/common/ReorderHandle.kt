package com.pelvivio.presentation.common

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DragIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

/** Высота шага перетаскивания: примерно одна строка списка. */
private val REORDER_STEP = 52.dp

/**
 * Ручка перетаскивания строки. Вертикальный drag переводится в шаги: [onStep] получает -1
 * (на строку выше) или +1 (ниже) каждый раз, когда палец проходит [REORDER_STEP].
 */
@Composable
fun ReorderHandle(onStep: (Int) -> Unit) {
    val currentOnStep = rememberUpdatedState(onStep)
    Box(
        modifier = Modifier
            .size(width = 26.dp, height = 40.dp)
            .pointerInput(Unit) {
                val stepPx = REORDER_STEP.toPx()
                var offset = 0f
                detectVerticalDragGestures(
                    onDragStart = { offset = 0f },
                    onDragEnd = { offset = 0f },
                    onDragCancel = { offset = 0f },
                ) { change, dragAmount ->
                    change.consume()
                    offset += dragAmount
                    while (offset >= stepPx) {
                        offset -= stepPx
                        currentOnStep.value(1)
                    }
                    while (offset <= -stepPx) {
                        offset += stepPx
                        currentOnStep.value(-1)
                    }
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            Icons.Default.DragIndicator,
            contentDescription = "Перетащить",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
