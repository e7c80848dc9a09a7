/*
 * Draws a bottom tab bar in which each tab in the list gets an equal-width cell, and the selected
 * tab sits on a rounded pill whose colour is animated. The bar keeps no state of its own.
 * NavSlider marks a tab selected by comparing it with selectedTab and reports taps through
 * onTabSelected, so the highlight moves only after the caller passes a new selectedTab. The
 * selectableGroup on the row and Role.Tab on each cell let accessibility services announce the
 * cells as one set of tabs.
 */
package com.pelvivio.presentation.navigation

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pelvivio.presentation.theme.lineSoftColor

/**
 * Нижняя панель вкладок: все [tabs] в один ряд, выбранная подсвечена плашкой.
 */
@Composable
fun NavSlider(
    tabs: List<MainTab>,
    selectedTab: MainTab,
    onTabSelected: (MainTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(modifier = modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.surface) {
        Column {
            // A 1.dp line in the soft line colour separates the bar from the content above it.
            HorizontalDivider(thickness = 1.dp, color = lineSoftColor())
            // navigationBarsPadding comes before the inner padding, so the tabs sit above the
            // system navigation bar and the 4.dp/6.dp padding is added on top of that inset.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(horizontal = 4.dp, vertical = 6.dp)
                    .selectableGroup(),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // Each cell gets weight(1f), so the width is shared equally: with five tabs, each
                // cell gets a fifth of what is left after the four 2.dp gaps. A tab is highlighted
                // when it equals selectedTab, so if selectedTab is not in the list, no tab is
                // highlighted.
                tabs.forEach { tab ->
                    NavSliderItem(
                        tab = tab,
                        selected = tab == selectedTab,
                        onClick = { onTabSelected(tab) },
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}

@Composable
private fun NavSliderItem(tab: MainTab, selected: Boolean, onClick: () -> Unit, modifier: Modifier) {
    // When the selection changes, the pill fades between primaryContainer and transparent instead
    // of jumping.
    val container by animateColorAsState(
        if (selected) MaterialTheme.colorScheme.primaryContainer else Color.Transparent,
        label = "navSliderContainer",
    )
    val content = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
    // clip comes before background and selectable, so both the fill and the touch ripple take the
    // 12.dp rounded shape. The vertical padding comes after selectable, so it is part of the touch
    // area.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(container)
            .selectable(selected = selected, role = Role.Tab, onClick = onClick)
            .padding(vertical = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The label below names the tab, so the icon has no content description of its own.
            Icon(tab.icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = content)
            Spacer(Modifier.height(2.dp))
            // The small label is kept to one line with an ellipsis, so a long tab name cannot make
            // the bar taller.
            Text(
                tab.label,
                color = content,
                fontSize = 9.5.sp,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
