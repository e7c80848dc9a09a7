/*
 * Key function that returns null for every item it is given.
 */
package com.pelvivio.presentation.calendar

object DefaultItemKey : Function1<Any?, Nothing?> {
    override fun invoke(value: Any?): Nothing? = null
}
