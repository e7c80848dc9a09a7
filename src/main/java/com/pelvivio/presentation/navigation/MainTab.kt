/*
 * Pairs each main-screen tab with the Russian label and Material icon shown for it. Reordering the
 * constants changes their ordinal values and the order of entries.
 */
package com.pelvivio.presentation.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.TaskAlt
import androidx.compose.material.icons.filled.Today
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Вкладки главного экрана в порядке нижней панели.
 */
enum class MainTab(val label: String, val icon: ImageVector) {
    TODAY("Сегодня", Icons.Default.Today),
    TASKS("Задачи", Icons.Default.TaskAlt),
    SHOPPING("Покупки", Icons.Default.ShoppingCart),
    CALENDAR("Календарь", Icons.Default.CalendarMonth),
    NOTES("Заметки", Icons.Default.EditNote),
    WISHLIST("Вишлист", Icons.Default.Favorite),
    /**
     * TodayScreen also opens ProfileScreen by itself through its toolbar icon, separately from
     * this tab.
     */
    PROFILE("Профиль", Icons.Default.Person),
}
