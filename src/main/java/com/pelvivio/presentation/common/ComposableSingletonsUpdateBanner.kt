package com.pelvivio.presentation.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The RowScope receiver means these lambdas fit only slots that supply a row scope.
 */
internal val updateBannerLambda1: @Composable RowScope.() -> Unit = {
    Text("Обновить")
}

internal val updateBannerLambda2: @Composable RowScope.() -> Unit = {
    Text("Позже")
}

internal val updateBannerLambda3: @Composable RowScope.() -> Unit = {
    Text("Установить")
}

internal val updateBannerLambda4: @Composable RowScope.() -> Unit = {
    Text("Позже")
}
