package com.pelvivio.presentation.wishlist

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow

/** Иконка внутри кнопки: размер и отступ — как у стандартных кнопок Material. */
@Composable
internal fun AdaptiveButtonIcon(icon: ImageVector, contentDescription: String?) {
    Icon(icon, contentDescription = contentDescription, modifier = Modifier.size(ButtonDefaults.IconSize))
}

@Composable
internal fun AdaptiveButtonSpacer() {
    Spacer(Modifier.width(ButtonDefaults.IconSpacing))
}

/** Подпись кнопки в одну строку: в узком ряду она обрезается многоточием, а не переносится. */
@Composable
internal fun AdaptiveButtonLabel(text: String) {
    Text(text = text, maxLines = 1, overflow = TextOverflow.Ellipsis)
}
