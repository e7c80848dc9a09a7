/*
 * Lists the wishlist filter choices, each paired with a Russian label.
 */
package com.pelvivio.presentation.wishlist

enum class WishlistFilter(val label: String) {
    ALL("Все"),
    NO_RESERVE("Нет резерва"),
    RESERVED("Резерв"),
    MINE("Мой резерв")
}
