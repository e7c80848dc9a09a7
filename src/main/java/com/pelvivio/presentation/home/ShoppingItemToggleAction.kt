/*
 * When invoked, passes the id of its stored shopping item to the toggle callback.
 */
package com.pelvivio.presentation.home

import com.pelvivio.data.local.entity.ShoppingItem

internal class ShoppingItemToggleAction(private val onShoppingItemToggle: (String) -> Unit, private val item: ShoppingItem) : Function0<Unit> {
    override fun invoke() {
        onShoppingItemToggle((item).id)
    }
}
