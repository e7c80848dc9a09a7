/*
 * Models the outcome of a share call: Ok wraps a typed value, and the other cases describe
 * failures.
 */
package com.pelvivio.data.wishlist

sealed interface ShareResult<out T> {
    data class Ok<T>(val value: T) : ShareResult<T>
    /**
     * The out variance lets these Nothing-typed cases stand in for any ShareResult<T>.
     */
    data object NoAuth : ShareResult<Nothing>
    data object Forbidden : ShareResult<Nothing>
    data object NotFound : ShareResult<Nothing>
    data class Network(val reason: String) : ShareResult<Nothing>
    data class Server(val code: Int) : ShareResult<Nothing>
}
