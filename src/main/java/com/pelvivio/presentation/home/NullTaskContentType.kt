package com.pelvivio.presentation.home

import com.pelvivio.data.local.entity.Task

// Default content type for task rows: no specific type.
internal object NullTaskContentType : Function1<Task, Nothing?> {
    /**
     * Every task yields null, so task rows all share one content type.
     */
    override fun invoke(item: Task): Nothing? = null
}
