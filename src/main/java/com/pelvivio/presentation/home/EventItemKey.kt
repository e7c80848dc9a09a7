package com.pelvivio.presentation.home

import com.pelvivio.data.local.entity.Event

// Maps a list index to the key of the event at that position.
internal class EventItemKey(private val key: (Event) -> Any, private val items: List<Event>) : Function1<Int, Any> {
    /**
     * index must lie within items, or the list lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
