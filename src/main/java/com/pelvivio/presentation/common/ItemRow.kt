/*
 * Renders one list item as a clickable card, with optional drag handle, a checkbox, a title and
 * meta column, a quantity badge, a duplicate button and a decorative trailing icon. Taps on the
 * card body call onClick. The checkbox and the duplicate box have their own click handlers, so
 * their taps call onToggle and onDuplicate instead. The trailing icon has no handler, so its taps
 * reach the card. ItemCheckbox reads its accessibility text from itemCheckboxStateDescription, and
 * all state comes from parameters.
 */
package com.pelvivio.presentation.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Общая строка пункта списка.
 *  Вся карточка кликабельна. Утилити-кнопки (drag/дубль)
 *  — отдельные цели. Доп. иконка (напр. «открыть ссылку») декоративна и
 *  НЕ кликается отдельно — клик уходит карточке. */
@Composable
fun ItemRow(
    title: String,
    meta: String? = null,
    quantity: String? = null,          // количество бейджем
    done: Boolean,
    showDragHandle: Boolean,
    onToggle: () -> Unit,
    onClick: () -> Unit,               // клик по всей карточке
    onDuplicate: (() -> Unit)? = null,
    trailingIcon: ImageVector? = null, // декоративная (напр. ссылка), не клик
    accent: Boolean = false,           // акцентная полоса слева
    modifier: Modifier = Modifier,
    onDragStep: ((Int) -> Unit)? = null,
    strikeThrough: Boolean = done,
) {
    val shape = RoundedCornerShape(13.dp)
    // The accent colour is read here during composition, so the drawBehind lambda below only uses
    // the resulting value.
    val accentColor = com.pelvivio.presentation.theme.accentColor()
    Card(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        shape = shape,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, com.pelvivio.presentation.theme.lineSoftColor()),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth()
                .then(if (accent) Modifier.drawBehind {
                    // drawBehind comes before padding, so it spans the row's full bounds: a
                    // 3dp-wide strip at x = 0, full row height, under the 6dp start padding.
                    drawRect(accentColor, size = Size(3.dp.toPx(), size.height))
                } else Modifier)
                .padding(start = 6.dp, end = 6.dp, top = 2.dp, bottom = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // When onDragStep is null the handle still shows, but ?.invoke drops every step.
            if (showDragHandle) ReorderHandle { step -> onDragStep?.invoke(step) }
            // The checkbox's toggleable takes the tap itself, so ticking never fires the card's
            // onClick.
            ItemCheckbox(checked = done, onClick = onToggle)
            // weight(1f) gives the text all leftover width, which keeps the badge and icons pinned
            // to the end; a long title wraps to two lines, then ellipsizes.
            Column(Modifier.weight(1f).padding(start = 2.dp)) {
                // The colour dims whenever done is true, while the strike follows strikeThrough,
                // which defaults to done but can be set on its own.
                Text(
                    title, maxLines = 2, overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Medium,
                    color = if (done) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
                    textDecoration = if (strikeThrough) TextDecoration.LineThrough else null,
                )
                // isNullOrBlank hides both null and whitespace-only meta such as "  ".
                if (!meta.isNullOrBlank()) {
                    Text(meta, style = MaterialTheme.typography.bodySmall, maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            // The badge follows the same rule as meta, so a blank quantity leaves no spacer or
            // badge behind.
            if (!quantity.isNullOrBlank()) {
                Spacer(Modifier.width(6.dp))
                QtyBadge(quantity)
            }
            // This 30dp box has its own clickable, so its taps go to onDuplicate and not to the
            // card.
            if (onDuplicate != null) {
                Box(
                    Modifier.size(30.dp).clip(RoundedCornerShape(8.dp)).clickable(onClick = onDuplicate),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Default.ContentCopy, "Дублировать",
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            // This icon has no click handler and a null contentDescription, so screen readers skip
            // it and taps fall through to the card.
            if (trailingIcon != null) {
                Spacer(Modifier.width(4.dp))
                Icon(trailingIcon, contentDescription = null, modifier = Modifier.size(20.dp),
                    tint = com.pelvivio.presentation.theme.accentColor())
            }
        }
    }
}

/** Чекбокс: скруглённый квадрат 24dp, заливка primary + галочка onPrimary. */
@Composable
private fun ItemCheckbox(checked: Boolean, onClick: () -> Unit) {
    // A 46dp toggleable box wraps a 24dp drawn square, so the touch target is larger than the
    // visual. The new value from onValueChange is ignored, and the caller must flip done through
    // onClick.
    val box = RoundedCornerShape(7.dp)
    Box(
        Modifier.size(46.dp)
            .semantics { stateDescription = itemCheckboxStateDescription(checked) }
            .toggleable(value = checked, role = Role.Checkbox, onValueChange = { onClick() }),
        contentAlignment = Alignment.Center,
    ) {
        // Fill and border share one colour when checked. When unchecked, the surfaceVariant fill
        // sits inside a 2dp mist border.
        Box(
            Modifier.size(24.dp).clip(box)
                .background(if (checked) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant)
                .border(2.dp, if (checked) MaterialTheme.colorScheme.primary else com.pelvivio.presentation.theme.mistColor(), box),
            contentAlignment = Alignment.Center,
        ) {
            // A null contentDescription is used because the Checkbox role and stateDescription
            // already announce the state.
            if (checked) Icon(Icons.Default.Check, null, modifier = Modifier.size(13.dp), tint = MaterialTheme.colorScheme.onPrimary)
        }
    }
}

/** Бейдж количества: 10.5sp, r=7. */
@Composable
private fun QtyBadge(text: String) {
    // Padding comes after clip and background, so the sunken fill covers the padding area around
    // the text.
    Box(
        Modifier.clip(RoundedCornerShape(7.dp))
            .background(com.pelvivio.presentation.theme.sunkenColor())
            .padding(horizontal = 7.dp, vertical = 2.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text, fontWeight = FontWeight.SemiBold, maxLines = 1,
            style = MaterialTheme.typography.bodySmall.copy(fontSize = 10.5.sp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Gives ItemCheckbox its stateDescription text, one string for done and one for not done.
 */
internal fun itemCheckboxStateDescription(done: Boolean): String =
    if (done) "Выполнено" else "Не выполнено"
