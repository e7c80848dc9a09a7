/*
 * Supplies the top bar for the family tabs: a Material 3 TopAppBar whose container takes the
 * screen background colour, so bar and content read as one surface.
 */
package com.pelvivio.presentation.common

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * Верхняя панель вкладок семьи: заголовок на фоне экрана.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FamilyTopBar(title: String) {
    // No navigation icon or actions are passed, so the bar shows the title alone.
    TopAppBar(
        title = { Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold) },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
    )
}
