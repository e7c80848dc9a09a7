package com.pelvivio.presentation.home

/**
 * A suggested purchase with an optional quantity.
 */
data class PurchaseSuggestion(
    val title: String,
    val quantity: String?,
    val category: String
)
