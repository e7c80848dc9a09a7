package com.pelvivio.presentation.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Сетка вариантов в два столбца (например, вишлисты); выбранный — по ключу [selectedId],
 * [onSelect] получает ключ варианта.
 */
@Composable
fun SheetWishGrid(
    options: List<SheetWishOption>,
    selectedId: String?,
    onSelect: (String) -> Unit,
) {
    // The sheet scrolls vertically, so the grid needs a bounded height; it scrolls itself past it.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier.fillMaxWidth().heightIn(max = 220.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        items(
            count = options.size,
            contentType = SheetWishGridItemContentType(SheetWishGridNullKey, options),
        ) { index ->
            SheetWishGridItemContent(options, selectedId, onSelect)(this, index)
        }
    }
}
