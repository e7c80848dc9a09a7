package com.pelvivio.presentation.notes

/** Возвращает null для любого элемента списка. */
class NullItemKey : Function1<Any?, Nothing?> {
    /**
     * Every item gets the same null key, whatever its type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
