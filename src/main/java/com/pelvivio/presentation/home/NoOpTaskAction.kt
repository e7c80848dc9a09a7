/*
 * One shared click action for task rows that does nothing.
 */
package com.pelvivio.presentation.home

internal object NoOpTaskAction : Function0<Unit> {
    override fun invoke() {}
}
