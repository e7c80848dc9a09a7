package com.pelvivio.presentation.home

/**
 * Content-type lambda for the Today list items; always yields null.
 */
object NullShoppingContentType : (Any?) -> Nothing? {
    /**
     * A null result puts every item under one shared content type.
     */
    override fun invoke(it: Any?): Nothing? = null
}
