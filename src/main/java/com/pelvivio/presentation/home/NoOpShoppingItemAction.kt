package com.pelvivio.presentation.home

/**
 * Stateless singleton, so remember hands every row the same do-nothing delete handler.
 */
private object NoOpShoppingItemAction : Function0<Unit> {
    public override fun invoke() {}
}
