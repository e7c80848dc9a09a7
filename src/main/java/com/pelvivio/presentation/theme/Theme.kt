/*
 * Builds the app's Material 3 theme from two fixed color schemes, wired from palette constants
 * imported under lowercase aliases. PelviVioTheme picks one scheme per composition, keeps the
 * hosting window's status bar in step with it, and wraps content in MaterialTheme with the shared
 * Typography. The dark flag alone decides both the scheme and the status-bar styling.
 */
package com.pelvivio.presentation.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import com.pelvivio.presentation.theme.Accent as accent
import com.pelvivio.presentation.theme.AccentDark as accentDark
import com.pelvivio.presentation.theme.Background as background
import com.pelvivio.presentation.theme.BackgroundDark as backgroundDark
import com.pelvivio.presentation.theme.BrandDark as brandDark
import com.pelvivio.presentation.theme.BrandPrimary as brandPrimary
import com.pelvivio.presentation.theme.BrandPrimaryDark as brandPrimaryDark
import com.pelvivio.presentation.theme.Danger as danger
import com.pelvivio.presentation.theme.DangerDark as dangerDark
import com.pelvivio.presentation.theme.Ice as ice
import com.pelvivio.presentation.theme.Ink as ink
import com.pelvivio.presentation.theme.InkDark as inkDark
import com.pelvivio.presentation.theme.Line as line
import com.pelvivio.presentation.theme.LineDark as lineDark
import com.pelvivio.presentation.theme.LineSoft as lineSoft
import com.pelvivio.presentation.theme.OnPrimaryDark as onPrimaryDark
import com.pelvivio.presentation.theme.PrimaryContainerDark as primaryContainerDark
import com.pelvivio.presentation.theme.Slate as slate
import com.pelvivio.presentation.theme.SlateDark as slateDark
import com.pelvivio.presentation.theme.SlateMutedDark as slateMutedDark
import com.pelvivio.presentation.theme.SunkenDark as sunkenDark
import com.pelvivio.presentation.theme.Surface as surface
import com.pelvivio.presentation.theme.SurfaceAlt as surfaceAlt
import com.pelvivio.presentation.theme.SurfaceAltDark as surfaceAltDark
import com.pelvivio.presentation.theme.SurfaceBrightDark as surfaceBrightDark
import com.pelvivio.presentation.theme.SurfaceContainer as surfaceContainer
import com.pelvivio.presentation.theme.SurfaceDark as surfaceDark
import com.pelvivio.presentation.theme.SurfaceHigh as surfaceHigh
import com.pelvivio.presentation.theme.SurfaceHighDark as surfaceHighDark
import com.pelvivio.presentation.theme.SurfaceHighestDark as surfaceHighestDark
import com.pelvivio.presentation.theme.SurfaceLow as surfaceLow
import com.pelvivio.presentation.theme.SurfaceLowestDark as surfaceLowestDark

/**
 * Light scheme: primaryContainer, secondaryContainer and surfaceContainerHighest all use ice, so
 * these containers share one fill. The lowest and bright surfaces are pure white, while surfaceDim
 * reuses the page background.
 */
val LightColorScheme = lightColorScheme(
    primary = brandPrimary,
    onPrimary = Color.White,
    primaryContainer = ice,
    onPrimaryContainer = brandDark,
    secondary = slate,
    onSecondary = Color.White,
    secondaryContainer = ice,
    onSecondaryContainer = brandDark,
    tertiary = accent,
    onTertiary = Color.White,
    background = background,
    onBackground = ink,
    surface = surface,
    onSurface = ink,
    surfaceVariant = surfaceAlt,
    onSurfaceVariant = slate,
    surfaceContainer = surfaceContainer,
    surfaceContainerLow = surfaceLow,
    surfaceContainerHigh = surfaceHigh,
    surfaceContainerHighest = ice,
    surfaceContainerLowest = Color(0xFFFFFFFF),
    surfaceBright = Color(0xFFFFFFFF),
    surfaceDim = background,
    inverseSurface = ink,
    inverseOnSurface = inkDark,
    outline = line,
    outlineVariant = lineSoft,
    error = danger,
    onError = Color.White,
    scrim = Color(0xFF000000),
)

/**
 * Dark counterpart: secondaryContainer reuses the primary container, and outlineVariant reuses the
 * highest surface tone. surfaceDim and surfaceContainerLowest both map to surfaceLowestDark, and
 * inverseOnSurface takes the light-theme ink to contrast with inkDark.
 */
val DarkColorScheme = darkColorScheme(
    primary = brandPrimaryDark,
    onPrimary = onPrimaryDark,
    primaryContainer = primaryContainerDark,
    onPrimaryContainer = inkDark,
    secondary = slateMutedDark,
    onSecondary = onPrimaryDark,
    secondaryContainer = primaryContainerDark,
    onSecondaryContainer = inkDark,
    tertiary = accentDark,
    onTertiary = onPrimaryDark,
    background = backgroundDark,
    onBackground = inkDark,
    surface = surfaceDark,
    onSurface = inkDark,
    surfaceVariant = surfaceAltDark,
    onSurfaceVariant = slateDark,
    surfaceContainer = surfaceAltDark,
    surfaceContainerLow = sunkenDark,
    surfaceContainerHigh = surfaceHighDark,
    surfaceContainerHighest = surfaceHighestDark,
    inverseSurface = inkDark,
    inverseOnSurface = ink,
    outline = lineDark,
    outlineVariant = surfaceHighestDark,
    error = dangerDark,
    onError = onPrimaryDark,
    scrim = Color(0xFF000000),
    surfaceBright = surfaceBrightDark,
    surfaceDim = surfaceLowestDark,
    surfaceContainerLowest = surfaceLowestDark,
)

/**
 * Follows the system dark-theme setting by default; [darkTheme] can be forced.
 */
@Composable
fun PelviVioTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Not applied: the brand palette is always used.
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit,
) {
    // Both schemes are top-level vals, so every call hands the same instances to MaterialTheme.
    val colorScheme = when {
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    val view = LocalView.current
    // Edit mode is true in layout previews, where no real Activity window exists to style, so the
    // window update is skipped there.
    if (!view.isInEditMode) {
        // SideEffect runs after each successful composition, so the status bar is re-synced
        // whenever darkTheme flips.
        SideEffect {
            // The window is reached by casting the hosting view's context straight to Activity.
            val window = (view.context as Activity).window
            // The status bar takes the chosen scheme's background color, converted to an ARGB int
            // for the platform API.
            window.statusBarColor = colorScheme.background.toArgb()
            // A light status-bar appearance means dark icons. For example, darkTheme = false sets
            // this to true, giving dark icons over the light background.
            WindowCompat.getInsetsController(window, view)
                .isAppearanceLightStatusBars = !darkTheme
        }
    }

    // No shapes are passed, so MaterialTheme keeps its default shapes.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content,
    )
}
