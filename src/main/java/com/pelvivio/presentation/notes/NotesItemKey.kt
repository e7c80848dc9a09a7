package com.pelvivio.presentation.notes

/** Ключ элемента списка по его индексу. */
class NotesItemKey(private val key: (item: Any?) -> Any, private val items: List<Any?>) : Function1<Int, Any> {
    /**
     * Index outside items throws; the key is taken from the item itself.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
