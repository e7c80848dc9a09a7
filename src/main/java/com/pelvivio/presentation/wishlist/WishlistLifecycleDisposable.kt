/*
 * Returned as the result of a disposable Compose effect: dispose detaches the observer from the
 * owner's lifecycle, then stops the view model's auto refresh, so neither outlives the effect.
 */
package com.pelvivio.presentation.wishlist

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class WishlistLifecycleDisposable(private val lifecycleOwner: androidx.lifecycle.LifecycleOwner, private val observer: LifecycleEventObserver, private val viewModel: WishlistViewModel) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        viewModel.stopAutoRefresh()
    }
}
