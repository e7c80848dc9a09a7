/*
 * Renders one lazy-list row as a note card, and a click passes that same note to onClick.
 */
package com.pelvivio.presentation.notes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.pelvivio.data.local.entity.Note

/** Карточка заметки для элемента списка с указанным индексом. */
@Composable
internal fun LazyItemScope.NotesItemContent(
    items: List<Any?>,
    onClick: Function1<Note, Unit>,
    index: Int
) {
    // Index must be in range, and the item there must be a Note, or the cast throws.
    val note = items[index] as Note
    NoteCard(note) { onClick(note) }
}
