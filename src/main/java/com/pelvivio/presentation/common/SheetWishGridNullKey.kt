package com.pelvivio.presentation.common

/**
 * Key function that ignores its item and always returns null.
 */
internal object SheetWishGridNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
