package com.pelvivio.presentation.notes

/** Тип содержимого элемента списка по его индексу. */
class NotesItemContentType(private val contentType: (item: Any?) -> Any?, private val items: List<Any?>) : Function1<Int, Any?> {
    /**
     * Index must lie within items; the type is taken from the item.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
