/*
 * A content-type function that ignores its item and always returns null.
 */
package com.pelvivio.presentation.tasks

internal object ContentTypeNullLambda : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
