package com.pelvivio.presentation.calendar

import kotlin.jvm.internal.Lambda

/**
 * Returns null for every value, so no item gets an explicit key.
 */
object DefaultItemKey : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
    override fun invoke(value: Any?): Nothing? = null
}
