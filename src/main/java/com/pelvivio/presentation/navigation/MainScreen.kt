/*
 * Hosts the main tabbed shell: a bottom NavSlider picks one MainTab, the matching screen fills the
 * scaffold body, and an update banner from UpdateBannerViewModel is laid over that body. Tab
 * choice is local saveable state, while banner state flows in from the view model and the banner's
 * buttons call back into it.
 */
package com.pelvivio.presentation.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import com.pelvivio.presentation.calendar.CalendarScreen
import com.pelvivio.presentation.common.UpdateBanner
import com.pelvivio.presentation.home.ProfileScreen
import com.pelvivio.presentation.home.TodayScreen
import com.pelvivio.presentation.home.UpdateBannerViewModel
import com.pelvivio.presentation.notes.NotesScreen
import com.pelvivio.presentation.shopping.ShoppingScreen
import com.pelvivio.presentation.tasks.TasksScreen
import com.pelvivio.presentation.wishlist.WishlistScreen

@Composable
fun MainScreen(
    onLogout: () -> Unit = {},
    updateViewModel: UpdateBannerViewModel = hiltViewModel(),
) {
    // rememberSaveable keeps the chosen tab across configuration changes. The enum value can be
    // saved, and the first launch starts on TODAY.
    var selectedTab by rememberSaveable { mutableStateOf(MainTab.TODAY) }
    val updateState by updateViewModel.state.collectAsState()

    // Keyed on Unit, so the update check runs once when MainScreen enters composition, not on
    // recomposition or tab switches.
    LaunchedEffect(Unit) { updateViewModel.checkOnStart() }

    Scaffold(
        bottomBar = {
            NavSlider(
                tabs = MainTab.entries,
                selectedTab = selectedTab,
                onTabSelected = { selectedTab = it },
            )
        },
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // Only the selected screen is composed. Switching tabs disposes the previous screen's
            // composition along with its remembered state.
            when (selectedTab) {
                MainTab.TODAY    -> TodayScreen(onLogout = onLogout)
                MainTab.TASKS    -> TasksScreen()
                MainTab.SHOPPING -> ShoppingScreen()
                MainTab.CALENDAR -> CalendarScreen()
                MainTab.NOTES    -> NotesScreen({}, false)
                MainTab.WISHLIST -> WishlistScreen({}, false)
                MainTab.PROFILE  -> ProfileScreen(onLogout = onLogout)
            }
            // Placed after the tab content in the same Box, so it draws on top of it, pinned
            // bottom-centre inside the scaffold padding. Dismissing calls onLater.
            UpdateBanner(
                state        = updateState,
                onUpdate     = { updateViewModel.onUpdate() },
                onInstallAgain = { updateViewModel.onInstallAgain() },
                onDismiss    = { updateViewModel.onLater() },
                modifier     = Modifier.align(Alignment.BottomCenter),
            )
        }
    }
}
