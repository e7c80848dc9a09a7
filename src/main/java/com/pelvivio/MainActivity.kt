/*
 * Hosts the whole Compose UI and passes redirect intents on to BackupViewModel. onCreate first
 * injects the activity through its component, then sets SessionGate as content. SessionGate reads
 * SessionViewModel's state and shows a spinner, sign-in, the family step or the main tabs. The
 * tabs run inside a ViewModelStore made per user and family and cleared when that pair changes or
 * the tabs leave the screen. A redirect's data string reaches BackupViewModel.onYandexRedirect on
 * first creation or through onNewIntent.
 */
package com.pelvivio

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.pelvivio.presentation.auth.FamilySetupScreen
import com.pelvivio.presentation.auth.JoinFamilyScreen
import com.pelvivio.presentation.auth.SignInScreen
import com.pelvivio.presentation.more.BackupViewModel
import com.pelvivio.presentation.navigation.MainScreen
import com.pelvivio.presentation.theme.PelviVioTheme
import com.pelvivio.session.SessionViewModel
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder

/**
 * The one activity. It is injected from ActivityC (MainActivity_GeneratedInjector) and serves
 * Hilt's ViewModel factory, as Hilt's generated base class would.
 */
class MainActivity : ComponentActivity(), GeneratedComponentManagerHolder {
    /**
     * Lazy, so the component manager is built on its first use, which is the injector call at the
     * start of onCreate.
     */
    private val componentManager by lazy { ActivityComponentManager(this) }

    override fun componentManager(): ActivityComponentManager = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * Wraps the base factory so that ViewModelProvider(this) and hiltViewModel can build injected
     * ViewModels; SessionViewModels hands this same getter to its per-session store.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    override fun onCreate(savedInstanceState: Bundle?) {
        (generatedComponent() as MainActivity_GeneratedInjector).injectMainActivity(this)
        // The injector call above runs before this, so the activity's members are set before the
        // base class restores saved state.
        super.onCreate(savedInstanceState)
        // All content decisions are left to SessionGate, which recomposes whenever the session
        // flows change.
        setContent {
            PelviVioTheme {
                Surface(modifier = Modifier.fillMaxSize()) { SessionGate() }
            }
        }
        // A recreated activity keeps its first intent: its redirect was handled already.
        if (savedInstanceState == null) onYandexRedirect(intent)
    }

    /**
     * A new intent delivered to the running activity has its data passed on the same way as on
     * first creation.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        onYandexRedirect(intent)
    }

    /** Yandex's authorisation returns to Constants.YANDEX_REDIRECT_URI (the manifest's intent filter). */
    private fun onYandexRedirect(intent: Intent?) {
        // BackupViewModel comes from the activity's own ViewModelStore, not from the per-session
        // store that SessionViewModels provides. An intent with no data string is ignored.
        intent?.dataString?.let { ViewModelProvider(this)[BackupViewModel::class.java].onYandexRedirect(it) }
    }
}

/**
 * Waits for the stored session, then shows sign-in, the family step, or the tabs.
 */
@Composable
private fun SessionGate(sessionViewModel: SessionViewModel = hiltViewModel()) {
    // isReady stays false while the stored session loads, and only the spinner shows until then.
    val isReady by sessionViewModel.isReady.collectAsState()
    val session by sessionViewModel.session.collectAsState()
    // Copied into a plain local so the null check below smart-casts, which a delegated property
    // does not allow.
    val current = session
    // rememberSaveable keeps the choice between joining and creating across recreation. Joining or
    // pressing back resets it to false.
    var joining by rememberSaveable { mutableStateOf(false) }
    when {
        !isReady -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        // SignInScreen's onSignedIn stays a no-op here, because the gate moves on when the session
        // flow emits a user.
        current == null -> SignInScreen()
        // A session without a family stays on the family step until the session carries a
        // familyId.
        current.familyId == null -> if (joining) {
            JoinFamilyScreen(onFamilyJoined = { joining = false }, onBackClick = { joining = false })
        } else {
            FamilySetupScreen(onJoinFamily = { joining = true })
        }
        else -> SessionViewModels("${current.userId}/${current.familyId}") {
            // After logout the session becomes null, so this branch leaves composition and
            // SessionViewModels clears its store.
            MainScreen(onLogout = sessionViewModel::logout)
        }
    }
}

/**
 * The tabs' ViewModels read the signed-in family once: each session gets its own store, cleared
 * when the session ends, so the next user does not see the last one's family.
 */
@Composable
private fun SessionViewModels(key: String, content: @Composable () -> Unit) {
    // Assumes the composition's context is a ComponentActivity, which holds while MainActivity
    // hosts it.
    val activity = LocalContext.current as ComponentActivity
    // Keyed by the session string, so a new owner with an empty store is created only when the key
    // changes.
    val owner = remember(key) {
        object : ViewModelStoreOwner, HasDefaultViewModelProviderFactory {
            override val viewModelStore = ViewModelStore()
            /**
             * Factory and creation extras come from the activity, so hiltViewModel inside the tabs
             * builds injected ViewModels in this store.
             */
            override val defaultViewModelProviderFactory get() = activity.defaultViewModelProviderFactory
            override val defaultViewModelCreationExtras get() = activity.defaultViewModelCreationExtras
        }
    }
    // onDispose runs when the owner changes or this composable leaves. clear() ends every
    // ViewModel the old session created.
    DisposableEffect(owner) { onDispose { owner.viewModelStore.clear() } }
    // Inside content, hiltViewModel() and viewModel() resolve against the session store instead of
    // the activity.
    CompositionLocalProvider(LocalViewModelStoreOwner provides owner, content = content)
}
