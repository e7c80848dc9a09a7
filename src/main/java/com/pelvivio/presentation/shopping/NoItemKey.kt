/*
 * Key function that returns null for any item, so it supplies no key of its own.
 */
package com.pelvivio.presentation.shopping

private object NoItemKey : (Any?) -> Any? {
override fun invoke(item: Any?): Any? = null
}
