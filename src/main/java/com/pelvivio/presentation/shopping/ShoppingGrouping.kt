/*
 * Builds the shopping screen's views of a ShoppingItem list: active items split into fixed-order
 * category sections, flat filtered lists, and a label and icon for each category key. The filter
 * keys "all" and "urgent" are used alongside real category strings.
 */
package com.pelvivio.presentation.shopping

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocalPharmacy
import androidx.compose.material.icons.filled.PriorityHigh
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.ui.graphics.vector.ImageVector

import com.pelvivio.data.local.entity.ShoppingItem

/**
 * Sets the section order; active items whose category is not listed here appear in no group.
 */
val SHOPPING_CATEGORY_ORDER = listOf("groceries", "household", "pharmacy")

fun groupActiveShoppingItems(
    items: List<ShoppingItem>
): List<ShoppingGroup> {
    val activeItems = items.filter { !it.isCompleted }
    // Sections with no active items are dropped, so a list holding only pharmacy items yields one
    // group.
    return SHOPPING_CATEGORY_ORDER.mapNotNull { category ->
            val sectionItems = activeItems
                .filter { it.category == category }
                .sortedBy { it.position }
            if (sectionItems.isEmpty()) null else ShoppingGroup(category, sectionItems)
        }
}

fun filteredActiveShoppingItems(
    items: List<ShoppingItem>,
    category: String,
    onlyPersonal: Boolean
): List<ShoppingItem> {
    return items.filter { item ->
            val matchesFilter = when (category) {
                "all" -> true
                "urgent" -> item.isUrgent
                else -> {
                    item.category == category
                }
            }
            // With onlyPersonal false, the personal check passes every item.
            !item.isCompleted && matchesFilter && (!onlyPersonal || item.isPersonal)
        }
}

fun filteredCompletedShoppingItems(
    items: List<ShoppingItem>,
    category: String,
    onlyPersonal: Boolean
): List<ShoppingItem> {
    // Matching works as in the active filter, except "urgent" is tested against each item's
    // isUrgent flag inline.
    return items.filter { item ->
            (category == "all" || if (category == "urgent") item.isUrgent else item.category == category) &&
                (!onlyPersonal || item.isPersonal)
        }
}

fun shoppingCategoryLabel(category: String): String {
    return when (category) {
        "groceries" -> "Продукты"
        "household" -> "Хозтовары"
        "pharmacy" -> "Аптека"
        "urgent" -> "Важные"
        else -> category
    }
}

fun shoppingCategoryIcon(category: String): ImageVector {
    return when (category) {
        "groceries" -> Icons.Default.ShoppingCart
        "household" -> Icons.Default.Home
        "pharmacy" -> Icons.Default.LocalPharmacy
        "urgent" -> Icons.Default.PriorityHigh
        else -> Icons.Default.Check
    }
}
