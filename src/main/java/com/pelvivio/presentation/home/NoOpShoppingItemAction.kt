/*
 * One shared click action for shopping rows that does nothing.
 */
package com.pelvivio.presentation.home

internal object NoOpShoppingItemAction : Function0<Unit> {
    override fun invoke() {}
}
