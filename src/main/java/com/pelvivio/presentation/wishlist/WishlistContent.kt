/*
 * Renders the wishlist screen body as one LazyColumn. It starts with a filter row, then a
 * connection warning when needed, then an empty state when there are no groups. For each group it
 * adds a header item followed, unless the group is collapsed, by either a hint or one item per
 * wish. Everything comes in through uiState and every action leaves through a callback, so
 * collapsing, filtering and the archive toggle take effect only when the caller feeds back a new
 * state. GroupHeader draws a group's title row and WishCard a single wish.
 */
package com.pelvivio.presentation.wishlist

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Unarchive
import androidx.compose.material.icons.filled.UnfoldLess
import androidx.compose.material.icons.filled.UnfoldMore
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelvivio.presentation.common.EmptyState
import com.pelvivio.presentation.common.FilterChipsRow
import com.pelvivio.presentation.common.FilterToggle
import com.pelvivio.presentation.theme.accentColor
import com.pelvivio.presentation.theme.accentSoftColor
import com.pelvivio.presentation.theme.lineSoftColor
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Список вишлистов: фильтры, затем каждая группа с заголовком и (если не свёрнута) её желания.
 */
@Composable
fun WishlistContent(
    uiState: WishlistUiState,
    onFilterSelected: (WishlistFilter) -> Unit,
    onToggleArchived: () -> Unit,
    onExpandAll: () -> Unit,
    onCollapseAll: () -> Unit,
    onToggleCollapse: (groupId: String) -> Unit,
    onEditGroup: (GroupUi) -> Unit,
    onShareGroup: (GroupUi) -> Unit,
    onUnarchiveGroup: (groupId: String) -> Unit,
    onRetryRevoke: (groupId: String) -> Unit,
    isPendingRevoke: (groupId: String) -> Boolean,
    onToggleReserved: (WishUi) -> Unit,
    onEditWish: (WishUi) -> Unit,
    paddingValues: PaddingValues,
) {
    // This is true only when there is at least one group and every group id is in
    // collapsedGroupIds. With groups a and b and only a collapsed, it is false, so the button
    // offers to collapse all.
    val allCollapsed = uiState.groups.isNotEmpty() && uiState.groups.all { it.id in uiState.collapsedGroupIds }

    // The 96.dp bottom padding keeps the last card clear of the floating button.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues),
        contentPadding = PaddingValues(start = 14.dp, top = 8.dp, end = 14.dp, bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The filter row is always the first item, with the fixed key "filters", so it keeps its
        // place when the groups change.
        item(key = "filters") {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Chips are identified by enum name and turned back into a WishlistFilter with
                // valueOf, so every option id must be a valid entry name. The archive chip shows
                // showArchived and reports taps to onToggleArchived, and the chips take all width
                // left of the collapse button.
                FilterChipsRow(
                    options = WishlistFilter.entries.map { it.name to it.label },
                    selected = uiState.filter.name,
                    onSelect = { onFilterSelected(WishlistFilter.valueOf(it)) },
                    toggleChips = listOf(FilterToggle(uiState.showArchived, onToggleArchived, "Архив")),
                    modifier = Modifier.weight(1f),
                )
                // The collapse button is hidden when there are no groups.
                if (uiState.groups.isNotEmpty()) {
                    // One button does both jobs. When every group is collapsed it expands all;
                    // otherwise, even when some groups are collapsed, it collapses all.
                    IconButton(onClick = if (allCollapsed) onExpandAll else onCollapseAll) {
                        Icon(
                            imageVector = if (allCollapsed) Icons.Default.UnfoldMore else Icons.Default.UnfoldLess,
                            contentDescription = if (allCollapsed) "Развернуть все" else "Свернуть все",
                        )
                    }
                }
            }
        }

        // The connection warning is an extra item above the groups, shown only when
        // connectionError is set.
        if (uiState.connectionError) {
            item(key = "connection") {
                ConnectionErrorRow(uiState.lastRefreshAt)
            }
        }

        // With no groups, only this empty state follows the filters, and its wording depends on
        // whether the archive is shown.
        if (uiState.groups.isEmpty()) {
            item(key = "empty") {
                EmptyWishlistState(uiState.showArchived)
            }
        }

        uiState.groups.forEach { group ->
            // Own and guest groups get different key prefixes, so a group id can never repeat a key.
            val prefix = if (group.canManage) "own" else "guest"
            // contentType "group" lets the list reuse one header's composition for another group
            // header.
            item(
                key = "$prefix:${group.id}",
                contentType = "group",
                content = wishlistGroupItem(
                    group = group,
                    uiState = uiState,
                    isRevokePending = isPendingRevoke,
                    onToggleGroup = onToggleCollapse,
                    onEditGroup = onEditGroup,
                    onShareGroup = onShareGroup,
                    onUnarchive = onUnarchiveGroup,
                    onRetryRevoke = onRetryRevoke,
                ),
            )
            // A collapsed group contributes only its header item.
            if (group.id !in uiState.collapsedGroupIds) {
                if (group.wishes.isEmpty()) {
                    // With filter ALL, an empty group says it is empty so far; with any other
                    // filter, the hint says no wishes match the filter.
                    item(key = "$prefix:${group.id}:empty", contentType = "hint") {
                        Text(
                            text = if (uiState.filter == WishlistFilter.ALL) "Пока пусто" else "Нет желаний под этот фильтр",
                            modifier = Modifier.padding(start = 32.dp, bottom = 4.dp),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                } else {
                    // Wish keys join the prefix, the group id and the wish id, so the same wish id
                    // in two groups still gives two distinct keys.
                    items(
                        count = group.wishes.size,
                        key = ItemKeyAt({ "$prefix:${group.id}:${it.id}" }, group.wishes),
                        contentType = ItemContentTypeAt(DefaultItemContentType, group.wishes),
                        itemContent = wishlistItemContent(group.wishes, group, onToggleReserved, onEditWish),
                    )
                }
            }
        }
    }
}

/**
 * Заголовок вишлиста: сворачивание по нажатию, чья это группа и с кем ею поделились, число желаний
 * и действия — поделиться и изменить (свои), вернуть из архива, повторить отзыв доступа.
 */
@Composable
fun GroupHeader(
    group: GroupUi,
    isCollapsed: Boolean,
    isPending: Boolean,
    onToggle: () -> Unit,
    onEdit: () -> Unit,
    onShare: () -> Unit,
    onUnarchive: () -> Unit,
    onRetryRevoke: () -> Unit,
) {
    // A group counts as a guest group when it has an owner family name, independent of canManage.
    // Guest groups use the accent colours, and own groups use the primary container colours.
    val guestGroup = group.ownerFamilyName != null
    val container = if (guestGroup) accentSoftColor() else MaterialTheme.colorScheme.primaryContainer
    val tint = if (guestGroup) accentColor() else MaterialTheme.colorScheme.onPrimaryContainer
    Column(modifier = Modifier.fillMaxWidth()) {
        // The whole title row toggles collapse, while the icon buttons at its end take their own
        // clicks.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onToggle)
                .padding(vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The chevron points right when the group is collapsed and down when it is expanded.
            Icon(
                imageVector = if (isCollapsed) Icons.Default.ChevronRight else Icons.Default.ExpandMore,
                contentDescription = if (isCollapsed) "Развернуть" else "Свернуть",
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.width(4.dp))
            // A 22.dp rounded badge in the container colour holds the 13.dp icon that shows what
            // kind of group this is.
            Box(
                modifier = Modifier.size(22.dp).background(container, RoundedCornerShape(7.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // Archived wins over guest, so an archived guest group shows the archive icon.
                Icon(
                    imageVector = when {
                        group.isArchived -> Icons.Default.Archive
                        guestGroup -> Icons.Default.Person
                        else -> Icons.Default.Favorite
                    },
                    contentDescription = null,
                    modifier = Modifier.size(13.dp),
                    tint = tint,
                )
            }
            Spacer(Modifier.width(7.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = group.name,
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // A guest group names its owner family; otherwise, a shared group lists its
                // families joined with commas, and an own unshared group has no subtitle. A guest
                // group that is also shared still shows only the owner line.
                val subtitle = when {
                    guestGroup -> "Вишлист семьи «${group.ownerFamilyName}»"
                    group.isShared -> "Доступ: " + group.sharedWith.joinToString(", ") { it.name }
                    else -> null
                }
                if (subtitle != null) {
                    Text(
                        text = subtitle,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // While isPublishPending is set, an error-coloured line appears under the
                // subtitle.
                if (group.isPublishPending) {
                    Text(
                        text = "Не опубликовано на сервере",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
            // The count is the size of group.wishes as it is handed in.
            Text(
                text = "${group.wishes.size}",
                style = MaterialTheme.typography.bodySmall.copy(fontSize = 10.5.sp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(horizontal = 6.dp),
            )
            // Actions appear only for groups the user can manage. An archived group gets unarchive
            // instead of share, and edit is offered either way.
            if (group.canManage) {
                if (group.isArchived) {
                    IconButton(onClick = onUnarchive) {
                        Icon(Icons.Default.Unarchive, contentDescription = "Вернуть из архива")
                    }
                } else {
                    IconButton(onClick = onShare) {
                        Icon(Icons.Default.Share, contentDescription = "Поделиться")
                    }
                }
                IconButton(onClick = onEdit) {
                    Icon(Icons.Default.Edit, contentDescription = "Изменить вишлист")
                }
            }
        }
        // A revoke the server did not confirm stays visible until a retry succeeds.
        if (isPending) {
            // The warning row is indented 24.dp under the title row, and its text takes all width
            // left of the retry button.
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 24.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "Доступ на сервере не отозван",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                )
                TextButton(onClick = onRetryRevoke) {
                    AdaptiveButtonIcon(icon = Icons.Default.Refresh, contentDescription = null)
                    AdaptiveButtonSpacer()
                    AdaptiveButtonLabel(text = "Повторить")
                }
            }
        }
    }
}

/**
 * Карточка желания. Нажатие открывает редактирование, если это своё желание и [showActionMenu];
 * кнопка резерва — при [showReserveClaim]: свободное можно зарезервировать, своё — снять, а чужой
 * резерв только показан.
 */
@Composable
fun WishCard(
    wish: WishUi,
    showActionMenu: Boolean,
    showReserveClaim: Boolean,
    onToggleReserved: () -> Unit,
    onClick: () -> Unit,
) {
    // Editing requires both showActionMenu and a wish the user can manage; otherwise, the card has
    // no click handler at all.
    val editable = showActionMenu && wish.canManage
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (editable) Modifier.clickable(onClick = onClick) else Modifier),
        shape = RoundedCornerShape(13.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, lineSoftColor()),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 12.dp, end = 4.dp, top = 8.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Reserved wishes draw their icon and title in the muted colour.
            Icon(
                imageVector = Icons.Default.CardGiftcard,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = if (wish.isReserved) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = wish.title,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Medium,
                    color = if (wish.isReserved) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
                )
                // A null or blank description is skipped, and a long one is cut after three lines.
                if (!wish.description.isNullOrBlank()) {
                    Text(
                        text = wish.description,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // The reservation line sits under the text, so a long button label never narrows
                // the title.
                val claimable = showReserveClaim && (!wish.isReserved || wish.reservedByMe)
                // The reservation row covers four cases. A free wish with showReserveClaim shows
                // an empty status and the reserve button. A wish the user reserved shows their
                // status and the release button. Someone else's reservation shows only its status.
                // A free wish without showReserveClaim shows no row.
                if (wish.isReserved || claimable) {
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = when {
                                // reservedByMe is checked before isReserved. For a free wish the
                                // status text is empty but still takes the weight, which pushes
                                // the button to the end of the row.
                                wish.reservedByMe -> "Вы зарезервировали"
                                wish.isReserved -> "Зарезервировано"
                                else -> ""
                            },
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.labelSmall,
                            color = if (wish.reservedByMe) MaterialTheme.colorScheme.primary else accentColor(),
                        )
                        // The button's icon and label follow isReserved, and the click goes to
                        // onToggleReserved in both cases.
                        if (claimable) {
                            TextButton(onClick = onToggleReserved) {
                                AdaptiveButtonIcon(
                                    icon = if (wish.isReserved) Icons.Default.Bookmark else Icons.Default.BookmarkBorder,
                                    contentDescription = null,
                                )
                                AdaptiveButtonSpacer()
                                AdaptiveButtonLabel(text = if (wish.isReserved) "Снять резерв" else "Зарезервировать")
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ConnectionErrorRow(lastRefreshAt: Long?) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Default.CloudOff,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.width(6.dp))
        // Only the hour and minute of lastRefreshAt are shown, in the default locale and time
        // zone. With no refresh yet, the message has no time.
        val time = lastRefreshAt?.let { SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(it)) }
        Text(
            text = if (time != null) "Нет связи с сервером — данные от $time" else "Нет связи с сервером вишлистов",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
private fun EmptyWishlistState(showArchived: Boolean) = if (showArchived) {
    EmptyState(Icons.Default.Archive, "Архив пуст", "Здесь появятся вишлисты, убранные в архив")
} else {
    EmptyState(Icons.Default.CardGiftcard, "Желаний пока нет", "Нажмите «Добавить», чтобы записать первое желание")
}
