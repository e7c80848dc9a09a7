/*
 * Builds a lambda that ignores its argument and always returns null.
 */
package com.pelvivio.presentation.shopping

private fun NullContentType(): (Any?) -> Nothing? = { null }
