/*
 * Supplies a content-type function that returns null for any item.
 */
package com.pelvivio.presentation.wishlist

internal object DefaultItemContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
