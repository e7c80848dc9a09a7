package com.pelvivio.presentation.home

import com.pelvivio.data.local.entity.Event

// Default content type for event rows: no specific type.
internal object NullEventContentType : Function1<Event, Nothing?> {
    /**
     * Every event yields null, so no event row is told apart by type.
     */
    override fun invoke(item: Event): Nothing? = null
}
