package com.pelvivio.presentation.home

import com.pelvivio.data.local.entity.Event

// Maps a list index to the content type of the event at that position.
internal class EventItemContentType(private val contentType: (Event) -> Any?, private val items: List<Event>) : Function1<Int, Any?> {
    /**
     * Looks up by position, so index must stay within the bounds of items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
