package com.pelvivio.presentation.common

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Extended FAB с подписью (по умолчанию «Добавить») и иконкой.
 */
@Composable
fun AppExtendedFab(
    text: String = "Добавить",
    onClick: () -> Unit,
) {
    // The icon carries the label for accessibility services: Material clears the text's semantics.
    // Height is fixed at 46dp to suit the small 13sp label, and colours
    // come from the theme's primary/onPrimary pair.
    ExtendedFloatingActionButton(
        text = {
            Text(text = text, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        },
        icon = {
            Icon(Icons.Default.Add, contentDescription = text)
        },
        onClick = onClick,
        modifier = Modifier.height(46.dp),
        shape = RoundedCornerShape(15.dp),
        containerColor = MaterialTheme.colorScheme.primary,
        contentColor = MaterialTheme.colorScheme.onPrimary,
    )
}
