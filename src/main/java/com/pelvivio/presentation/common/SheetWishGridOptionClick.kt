/*
 * Click handler that passes its option's key to onSelect each time it is invoked.
 */
package com.pelvivio.presentation.common

internal class SheetWishGridOptionClick(
    private val onSelect: (String) -> Unit,
    private val option: SheetWishOption,
) : () -> Unit {
    override fun invoke() {
        onSelect(option.key)
    }
}
